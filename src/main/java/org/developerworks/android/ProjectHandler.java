/*
 * Collects projects during a SAX parse. Each element's text goes into one buffer, which is cleared
 * at every start and end tag and read when the element closes. A closing id or name tag stores the
 * pending field, a closing project tag adds a Project built from both, and a closing ret tag sets
 * the result flag. Read getRet and getProjects after parsing ends.
 */
package org.developerworks.android;

import com.d3a.defs.Defs;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for the reply of queryProjectList.do:
 * <response><ret>true</ret><session>..</session><projects>
 * <project><id>..</id><name>..</name></project>...</projects></response>
 */
public class ProjectHandler extends DefaultHandler {
    private final List<Project> projects = new ArrayList<Project>();
    private final StringBuilder text = new StringBuilder();
    private boolean ret = false;
    private String id;
    private String name;

    public boolean getRet() {
        return ret;
    }

    public List<Project> getProjects() {
        return projects;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        text.setLength(0);
        if (Defs.SAX_PROJECT.equals(qName)) {
            // Empty defaults mean a project without an id or name gets an empty string, not the
            // previous project's value.
            id = "";
            name = "";
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        text.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        String value = text.toString().trim();
        if (Defs.SAX_RET.equals(qName)) {
            // parseBoolean gives true only for "true", in any letter case. Any other text leaves
            // false, as does a reply with no ret element.
            ret = Boolean.parseBoolean(value);
        } else if (Defs.SAX_ID.equals(qName)) {
            id = value;
        } else if (Defs.SAX_NAME.equals(qName)) {
            name = value;
        } else if (Defs.SAX_PROJECT.equals(qName)) {
            projects.add(new Project(id, name));
        }
        text.setLength(0);
    }
}
