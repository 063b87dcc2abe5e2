package org.developerworks.android;

/**
 * One project of the engineer server's project list.
 */
public class Project {
    /**
     * Both fields are fixed at construction; the handler passes trimmed element texts.
     */
    private final String id;
    private final String name;

    public Project(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getID() {
        return id;
    }

    public String getName() {
        return name;
    }
}
