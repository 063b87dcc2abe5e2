/*
 * Describes a home: name, background image, navigation bar color and device list. It is built from
 * JSON by toObject and serialized back through the inherited toString. Getters and addDevice fill
 * in defaults lazily.
 */
package ac.entity;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class Home extends ACRoot {
    private String name;
    private String homebgimg;
    private String navbarcolor;
    private List<Device> devicelist;

    public String getHomebgimg() {
        return homebgimg;
    }

    public void setHomebgimg(String homebgimg) {
        this.homebgimg = homebgimg;
    }

    public List<Device> getDevicelist() {
        return devicelist;
    }

    /**
     * The first device in the list counts as current; a null or empty list gives null.
     */
    public Device getCurrentDevice() {
        if (devicelist != null && devicelist.size() > 0) {
            return devicelist.get(0);
        } else {
            return null;
        }
    }

    public void setDevicelist(List<Device> devicelist) {
        this.devicelist = devicelist;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNavbarcolor() {
        // A null or empty color is replaced by the default and stored, so later reads and
        // serialization see it too.
        if (navbarcolor==null||navbarcolor.length()==0){
            navbarcolor = "#ffffa029";
        }
        return navbarcolor;
    }

    public void setNavbarcolor(String navbarcolor) {
        this.navbarcolor = navbarcolor;
    }

    public static Home toObject(String data) {
        Gson gson = new Gson();
        Home home = gson.fromJson(data, Home.class);
        return home;
    }

    public void setNavbarcolor(int navBarColor) {
        // Formats the int as eight lowercase hex digits; a negative int prints as two's
        // complement, so -24535 becomes #ffffa029.
        this.navbarcolor = String.format("#%08x",navBarColor);
    }

    public void addDevice(Device newDevice) {
        if (devicelist == null) {
            devicelist = new ArrayList<>();
        }
        devicelist.add(newDevice);
    }
}
