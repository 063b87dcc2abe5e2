/*
 * Keeps the user's home settings as one property-list dictionary in a static field, stored as a
 * Base64-encoded XML plist in the user directory, and offers static accessors for homes, each
 * home's single device record, the child lock, theme colours and background images. Callers load
 * it with init or loadEncodedDoc first, since most methods expect the dictionary to exist, and
 * most mutators end with save, which skips the write when the encoded bytes equal the last ones
 * written. Server requests rebuild the home list from the cloud device list, cancel devices, and
 * upload or download a zip of the settings file, device layout files and images, reporting back
 * through listener callbacks. Reflection helpers map between the dictionaries and Home, Device and
 * Device.Info objects by field name.
 */
package ac.common;

import ac.activity.BaseActivity;
import ac.common.network.DataProvider;
import ac.common.network.TCP.TCPSenderTao;
import ac.entity.ACRoot;
import ac.entity.Device;
import ac.entity.Home;
import ac.exception.CommonError;
import ac.exception.SpcificMethodError;
import ac.json.DeleteDeviceResponse;
import ac.json.UploadConfigResponse;
import ac.util.ZipCompressUtil;
import ac.util.ZipDecompressUtil;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.d3a.defs.Defs;
import com.d3a.defs.PlistManager;
import com.d3a.defs.QuickFile;
import com.sytezo.MyApp;
import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListFormatException;
import com.dd.plist.PropertyListParser;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.channels.FileChannel;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import net.sf.migbase64.CustomBase64;

import org.xml.sax.SAXException;

/**
 * 所有对设置的读写都封装在这一个类里面
 *
 */
public class HomeSettingManager
{
    /**
     * Name of the encoded settings file inside the user directory; getFileBySuffix excludes it,
     * and the upload sends it as the deviceId field.
     */
    public static final String PROFILE_FILE_NAME = "serversetting.dc";
    /**
     * Archive name built by uploadConfig and getImgZipFile and unpacked by downloadConfig; any
     * existing copy is deleted before each rebuild.
     */
    public static final String USER_ZIP_FILE = "userconfig.zip";

    /**
     * Settings tree shared by most methods: root keys include homeselected, homelist,
     * childlockpwd, filelistdc and filelistimg, and each home holds name, navbarcolor, mainimage
     * and a devicelist whose first entry has an info dictionary. Null until init or loadEncodedDoc
     * runs.
     */
    private static NSDictionary rootDict;

    /**
     * ARGB hex in the form Color.parseColor accepts; used for new homes and whenever a home's
     * navbarcolor is missing or empty.
     */
    public static final String DEFAULT_COLOR = "#ffffa029";
    /**
     * An empty password means the child lock is off, see isChildLockOn.
     */
    private static final String DEFAULT_CHILDLOCKPWD = "";


    private static final int DEVICE_INDEX = 0;//目前体制下，每个家居只有一个上位机.

    //与上次保存的内容相同时，不重写设置文件
    private static byte[] lastSaveContent = new byte[]{};

    private static final String TAG = "HomeSettingManager";


    /**
     * Returns the live field itself, so changes made through it are written by the next save.
     */
    public static NSDictionary getRootDict()
    {
        return rootDict;
    }


    /**
     * 你选中的那个家居，这里取出来的就是那个
     */
    public static Integer getHomeIndex()
    {
        // Null before settings load or before any home is chosen; updateHomeByNewDeviceInf treats
        // null as a signal to select home 0.
        if (rootDict == null)
            return null;
        NSObject ns = rootDict.get("homeselected");
        if (ns == null)
            return null;
        String s = ns.toString();
        if (s == null)
            return null;
        else
            return Integer.valueOf(s);
    }

    public static void setHomeIndex(int index)
    {
        // Requires loaded settings. Saving and then reloading the layout manager switches the
        // views to the chosen home at once.
        rootDict.put("homeselected", index);
        save();
        ACSettingManager.getPmng().load();//加载布局
    }


    /**
     * 用于在启动时，初始化加载设置文件
     */
    public static void init(final Activity activity, final ACSettingManager.DownloadTask.DownloadListener downloadListener)
    {
        //加载本地设置文件
        if (!loadEncodedDoc())
        {
            // A missing or unreadable file starts from an empty dictionary; the server fetch that
            // follows fills homelist and homeselected.
            rootDict = new NSDictionary();
        }


        //为了获取最新的设备详情，所以向服务器发消息
        initDeviceFromInternet(activity, downloadListener);
    }


    /**
     * 加载doc，并转换为dict
     */
    public static boolean loadEncodedDoc()
    {
        // True only when the file was read, decoded and parsed into rootDict; any exception,
        // including the ParseException after the last retry, returns false and leaves rootDict as
        // it was.
        boolean suc = false;
        try
        {
            FileInputStream f = new FileInputStream(getServerSettingFile());
            BufferedReader r = new BufferedReader(new InputStreamReader(f));
            StringBuilder sb = new StringBuilder();
            // Lines are joined without separators, which drops the line breaks that save asks the
            // Base64 encoder to insert.
            for (String temp = null; (temp = r.readLine()) != null; )
                sb.append(temp);
            byte[] decodedBytes = CustomBase64.decodeFast(sb.toString());
            // Dropping the text buffer lets its memory be reclaimed before the parser builds the
            // tree.
            sb = null;
            System.gc();

            // Gives four attempts: retry values 3, 2, 1 and 0 each parse once, and the call with
            // -1 throws.
            parse(decodedBytes, 3);

            r.close();//关闭输入流，释放系统资源
            f.close();
            suc = true;
            Defs.vlog("suc to read home setting in doc");
        } catch (Exception e)
        {
            e.printStackTrace();
            Defs.vlog("fail to read home setting in doc");
        }
        return suc;
    }


    /**
     * Parses an XML or binary plist into rootDict, retrying after a garbage collection on I/O,
     * format, XML or out-of-memory failures. The root must be a dictionary; any other root type
     * raises a ClassCastException, which is not in the retried set.
     */
    private static void parse(byte[] bytes, int retry) throws ParseException
    {
        if (retry < 0) throw new ParseException("fail to parse home setting", 0);
        try
        {
            rootDict = (NSDictionary) PropertyListParser.parse(bytes);
        } catch (IOException | PropertyListFormatException | ParserConfigurationException | SAXException | OutOfMemoryError e)
        {
            e.printStackTrace();
            System.gc();
            // The decrement happens before the call, so each level passes one less than it
            // received.
            parse(bytes, --retry);
        }
    }

    /**
     * 把home对象保存到手机上
     */
    public static void save()
    {
        // Serialises rootDict as XML and Base64-encodes it with line separators. Errors are logged
        // and swallowed, so callers receive no sign of a failed save.
        try
        {

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            PropertyListParser.saveAsXML(rootDict, baos);
            byte[] encodedBytes = CustomBase64.encodeToByte(baos.toByteArray(), true);//成功

            // Comparing the encoded bytes means an unchanged tree is not rewritten; for example
            // openChildLock's save after setChildLock writes nothing.
            if (!Arrays.equals(encodedBytes, lastSaveContent))
            {
                lastSaveContent = encodedBytes;
                FileOutputStream fos = new FileOutputStream(getServerSettingFile());
                fos.write(encodedBytes);
                fos.flush();
                fos.close();
            }
            baos.close();//关闭输出流，释放系统资源
            Defs.vlog("suc to save the profile");
        } catch (Exception e)
        {
            e.printStackTrace();
            Defs.vlog("fail to save the profile");
        }
    }

    /**
     * Path comes from getServerSettingPath, which concatenates the user path and the file name.
     */
    private static File getServerSettingFile()
    {
        return new File(getServerSettingPath());
    }


    /**
     * 切换颜色
     * #FFFFFFFF
     */
    public static void changeActionbarColor(int colorCode, int index)
    {
        // %08x prints the int as eight unsigned hex digits, so the opaque colour 0xFFFFA029, a
        // negative int, becomes #ffffa029, the form getThemeColor parses back.
        String color = String.format("#%08x", colorCode);
        // Colour is stored per home, while the child lock lives at the root.
        getNsHomeByIndex(index).put("navbarcolor", color);
        save();
    }

    //根据索引取得家居对象
    private static NSDictionary getNsHomeByIndex(int index)
    {
        // Assumes homelist exists and holds a dictionary at this index.
        return (NSDictionary) getHomeList().objectAtIndex(index);
    }


    private static NSDictionary getCurrentNsHome()
    {
        // Unboxes getHomeIndex, so a home must already be selected.
        return getNsHomeByIndex(getHomeIndex());
    }

    public static int getThemeColor(int index)
    {
        // A missing key or empty string falls back to DEFAULT_COLOR; a malformed stored value
        // makes Color.parseColor throw.
        NSObject ccolor = getNsHomeByIndex(index).get("navbarcolor");
        String color;
        if (ccolor == null)
            color = DEFAULT_COLOR;
        else
        {
            color = ccolor.toString();
            if (color.length() == 0)
                color = DEFAULT_COLOR;
        }
        return Color.parseColor(color);

    }

    public static Integer getThemeColor()
    {
        // Returns the default colour before settings load or before any home is selected, so UI
        // code can call this early.
        Integer index = getHomeIndex();
        if (rootDict == null || index == null)
            return Color.parseColor(DEFAULT_COLOR);
        else
            return getThemeColor(index);
    }


    public static void changeHomeName(String name, int index)
    {
        // Only the home's own name changes; the device name is kept separately under info.name.
        getNsHomeByIndex(index).put("name", name);
        save();
    }


    /** Removes the home; the selected index follows the homes after it and stays inside the list. */
    private static void removeHome(NSArray homes, int index)
    {
        homes.remove(index);
        // Example: with homes [A, B, C] and C selected at 2, removing A moves the selection to 1,
        // still C; removing C leaves two homes, so 2 is out of range and becomes 1. Removing the
        // only home at 0 leaves the index at 0. setHomeIndex also saves and reloads the layout.
        if (index < getHomeIndex() || (getHomeIndex() >= homes.count() && getHomeIndex() > 0))
            setHomeIndex(getHomeIndex() - 1);
    }

    /**
     * 删除家居
     */
    public static void deleteHome(final int index, final Activity activity, final Response.Listener<DeleteDeviceResponse> listener)
    {
        // Homes without devices are removed at once and the listener receives null. Otherwise each
        // listed device triggers a server cancel request keyed by its chat_id, and the home is
        // removed only inside a callback; errors other than the two recognised messages leave the
        // home in place and the listener uncalled.
        final NSArray homes = getHomeList();
        NSArray devices = getDeviceList((NSDictionary) homes.objectAtIndex(index));

        if (devices == null || devices.count() == 0)//如果设备列表为空
        {
            removeHome(homes, index);
            save();
            listener.onResponse(null);
            return;
        }

        for (int i = 0; i < devices.count(); i++)
        {
            // A device that fails to convert is logged and skipped, so no request is sent for it.
            final Device device = (Device) NSDictionaryToJaveObject(Device.class, (NSDictionary) devices.objectAtIndex(i));
            if (device == null)
            {
                Log.e(TAG, "parse device error in HomeSettingManager#deleteHome()");
                continue;
            }

            // device_id carries the chat_id as text.
            Map<String, String> params = DataProvider.getBaseParams("eliteall.register", "cancel", activity);
            params.put("device_id", "" + device.getInfo().getChat_id());

            DataProvider.getInstance(activity).addToRequestQueue(new DataProvider.CustomRequest<DeleteDeviceResponse>("https://203.0.113.10/eliteall/3187/hosts/openapi/api.php", params, DeleteDeviceResponse.class, new Response.Listener<DeleteDeviceResponse>()
            {
                @Override
                public void onResponse(DeleteDeviceResponse response)
                {
                    //这里需要额外调用接口，解除新服务器上的绑定
                    DataProvider.unbindMachineToNewServer(activity, device.getInfo().getChat_id().toString(), PreferenceManager.getCustIDString(activity));
                    // After a successful cancel, the unbind request for the other server has been
                    // queued; the home is then dropped and saved locally and the server response
                    // goes to the listener.
                    removeHome(homes, index);
                    save();
                    listener.onResponse(response);
                }
            }, new DataProvider.BaseErrorListener(activity)
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    // The base listener handles the error first; the checks after it decide
                    // whether the home may still be removed locally.
                    super.onErrorResponse(error);
                    if (error instanceof CommonError)
                    {

                        // A CommonError saying the device was never joined is treated as already
                        // cancelled, so the home is removed and the listener receives null.
                        if (error.getMessage().equals("no join"))//服务器上没有加入记录，直接删除
                        {
                            removeHome(homes, index);
                            save();
                            listener.onResponse(null);
                            return;
                        }
                    } else if (error instanceof SpcificMethodError)
                    {
                        //您没有当前硬件
                        if (error.getMessage().equals("您没有当前硬件"))
                        {
                            //如果无设备，直接删除
                            removeHome(homes, index);
                            // Same local removal when the server reports that the user does not
                            // own this hardware.
                            save();
                            listener.onResponse(null);
                            return;
                        }
                    }
                }
            }, false, activity));
        }


    }

    /**
     * Null before settings load, and also when a loaded dictionary has no homelist.
     */
    private static NSArray getHomeList()
    {
        if (rootDict == null)
            return null;
        return (NSArray) rootDict.objectForKey("homelist");
    }


    /**
     * 把整个家居列表转换为java对象，内存消耗较大
     */
    public static List<Home> getHomeListJavaObject()
    {

        // Returns an empty list before settings load; otherwise every home and its devices are
        // converted by reflection.
        if (rootDict == null)
            return new ArrayList<>();
        return (List<Home>) NSArrayToJaveObject(Home.class, (NSArray) rootDict.objectForKey("homelist"));
    }

    /**
     * 获取当前的家居
     */
    private static NSDictionary getCurrentHome()
    {
        NSArray homeList = getHomeList();
        // With no home list, a new unattached dictionary is returned, so anything written to it is
        // not kept in rootDict.
        if (homeList == null)
            return new NSDictionary();
        return (NSDictionary) homeList.objectAtIndex(getHomeIndex());
    }

    /**
     * 获取当前家居的设备
     */
    private static NSDictionary getCurrentDevice()
    {
        // Only the first device of a home is ever used, see DEVICE_INDEX.
        NSArray deviceList = getDeviceList(getCurrentHome());
        if (deviceList == null || deviceList.count() == 0)
            return null;
        return (NSDictionary) deviceList.objectAtIndex(DEVICE_INDEX);
    }

    private static NSDictionary getDevice(int index)
    {
        // Same as getCurrentDevice for an explicit home index; null for homes without devices.
        NSArray deviceList = getDeviceList(getNsHomeByIndex(index));
        if (deviceList == null || deviceList.count() == 0)
            return null;
        return (NSDictionary) deviceList.objectAtIndex(DEVICE_INDEX);
    }


    private static NSDictionary getDeviceInfoNS(int index)
    {
        // Info of the home's first device, or null when the home has no device or the device has
        // no info.
        NSArray deviceList = getDeviceList(getNsHomeByIndex(index));
        if (deviceList == null || deviceList.count() == 0)
            return null;
        NSDictionary device = (NSDictionary) deviceList.objectAtIndex(DEVICE_INDEX);
        if (device == null)
            return null;
        return (NSDictionary) device.get("info");
    }


    /**
     * 获取当前家居的device information 一般是主机
     */
    private static NSDictionary getCurrentDeviceInfoNS()
    {
        NSArray deviceList = getDeviceList(getCurrentHome());
        if (deviceList == null || deviceList.count() == 0)
            return null;
        NSDictionary device = (NSDictionary) deviceList.objectAtIndex(DEVICE_INDEX);
        NSDictionary info = (NSDictionary) device.get("info");
        // A missing info dictionary is created and attached, so setters such as setCurrentDeviceIp
        // can write into it and have the change saved.
        if (info == null)
        {
            info = new NSDictionary();
            ((NSDictionary) deviceList.objectAtIndex(DEVICE_INDEX)).put("info", info);
        }
        return info;
    }


    public static void addHome(String name, NSDictionary device)
    {
        // The given dictionary becomes the device's info, wrapped in a device dictionary inside a
        // one-element devicelist. The home list is replaced by a copy one slot longer, so homelist
        // must already exist.
        NSDictionary newHome = getDefaultHome(name);

        if (device != null)
        {
            NSDictionary deviceJson = new NSDictionary();
            deviceJson.put("info", device);
            NSArray deviceListArray = new NSArray(1);
            deviceListArray.setValue(0, deviceJson);
            newHome.put("devicelist", deviceListArray);
        }
        NSArray homeList = getHomeList();
        NSArray all = addElementToNSArray(homeList, newHome);
        rootDict.put("homelist", all);
        save();
    }

    /**
     * 添加家居
     */
    public static NSDictionary addHome(String name)
    {
        // Returns the same dictionary that was put in the new list, so callers such as
        // addDeviceToNewHome can attach a device to it and save again.
        NSDictionary newHome = getDefaultHome(name);
        NSArray homeList = getHomeList();
        NSArray all = addElementToNSArray(homeList, newHome);
        rootDict.put("homelist", all);
        save();
        return newHome;
    }

    private static NSDictionary getDefaultHome(String name)
    {
        // New homes start with an empty child-lock password, the default bar colour and the given
        // name, with no devicelist or mainimage.
        NSDictionary newHome = new NSDictionary();
        newHome.put("childlockpwd", DEFAULT_CHILDLOCKPWD);
        newHome.put("navbarcolor", DEFAULT_COLOR);
        newHome.put("name", name);
        return newHome;
    }

    /**
     * Concatenates two arrays into a new one. Example: 2 old and 3 new elements give length 5, and
     * slots 2 to 4 take new elements 0 to 2 by subtracting the old length.
     */
    private static NSArray addElementToNSArray(NSArray ns, NSArray newElements)
    {
        int oldLenth = ns.count();
        int count = newElements.count();
        int newLength = oldLenth + count;
        NSArray result = new NSArray(newLength);
        int i = 0;
        for (; i < oldLenth; i++)
            result.setValue(i, ns.objectAtIndex(i));
        for (; i < newLength; i++)
            result.setValue(i, newElements.objectAtIndex(i - oldLenth));
        return result;
    }


    private static NSArray addElementToNSArray(NSArray ns, NSObject newElement)
    {

        // Builds a copy one slot longer with newElement last; the input array is left unchanged.
        int newLength = ns.count() + 1;
        NSArray result = new NSArray(newLength);
        for (int i = 0; i < ns.count(); i++)
            result.setValue(i, ns.objectAtIndex(i));
        result.setValue(ns.count(), newElement);
        return result;
    }


    public static void setChildLock(String pwd)
    {
        // Stored at the root, so one lock covers all homes; the childlockpwd written into each new
        // home is not what getChildLock reads.
        rootDict.put("childlockpwd", pwd);
        save();
    }

    public static String getChildLock()
    {
        // Returns the empty default when no password is stored; rootDict must be loaded.
        NSObject ns = rootDict.get("childlockpwd");
        if (ns == null)
            return DEFAULT_CHILDLOCKPWD;
        return ns.toString();
    }


    public static void lockChildLock(String pwd)
    {
        // Locking only stores the password; an empty pwd leaves the lock off.
        setChildLock(pwd);
    }


    /**
     * 开启家居中的儿童锁,返回true代表成功了，false代表失败了
     */
    public static boolean openChildLock(String pwd)
    {
        // Unlocking needs an exact match with the stored password; on success the password resets
        // to the empty default.
        String mypwd = getChildLock();
        if (!mypwd.equals(pwd)) return false;
        else
        {
            setChildLock(DEFAULT_CHILDLOCKPWD);
            save();
            return true;
        }
    }


    public static String[] getHomeNameAndDeviceList()
    {
        // Null before settings load; otherwise one label per home with the first device's name in
        // parentheses, e.g. home Kitchen with device Hub gives Kitchen(Hub).
        if (rootDict == null)
            return null;
        NSArray nshomes = getHomeList();
        String[] names = new String[nshomes.count()];
        for (int i = 0; i < nshomes.count(); i++)
        {
            String name = getHomeName(nshomes, i);
            // Each home is converted by reflection just to read its first device's name.
            Home home = getHomeJavaObject(i);
            if (home.getDevicelist() != null && home.getDevicelist().size() != 0 && home.getDevicelist().get(0).getInfo().getName() != null)
                name += "(" + home.getDevicelist().get(0).getInfo().getName() + ")";
            names[i] = name;
        }
        return names;
    }

    private static String getHomeName(int index)
    {
        NSArray nshomes = getHomeList();
        return getHomeName(nshomes, index);
    }

    private static String getHomeName(NSArray nshomes, int index)
    {
        NSDictionary nsHome = (NSDictionary) nshomes.objectAtIndex(index);
        NSObject ns = nsHome.get("name");
        return ns.toString();
    }


    public static int getHomeCount()
    {
        // Requires loaded settings with a homelist.
        return getHomeList().count();
    }


    public static void uploadConfig(Activity activity, final Response.ErrorListener errorListener, final Response.Listener<UploadConfigResponse> responseListener)
    {

        // Nothing happens when the user directory does not exist.
        File userDirFile = new File(ACSettingManager.getUserPathStr());
        if (!userDirFile.exists()) return;


        File[] setFiles = getDeviceConfigFile();
        // With no layout files, any earlier filelistdc value stays as it was; filelistimg below
        // behaves the same way.
        if (setFiles.length != 0)
        {
            NSArray fileNameArray = getFileNsArray(setFiles);
            rootDict.put("filelistdc", fileNameArray);
        }


        File[] imgFiles = getImgFile(setFiles);
        if (imgFiles.length != 0)
        {
            NSArray imgFileNameArray = getFileNsArray(imgFiles);
            rootDict.put("filelistimg", imgFileNameArray);
        }
        // The name lists are saved before zipping, so the archived settings file already names the
        // layout files and images travelling with it.
        save();


        // One extra slot holds the settings file at the end. Example: 2 layout files and 3 images
        // give 6 entries, layout files at 0 and 1, images at 2 to 4 and the settings file at 5.
        File[] resultFiles = new File[imgFiles.length + 1 + setFiles.length];
        if (setFiles.length != 0)
            System.arraycopy(setFiles, 0, resultFiles, 0, setFiles.length);
        if (imgFiles.length != 0)
            System.arraycopy(imgFiles, 0, resultFiles, setFiles.length, imgFiles.length);
        File serviceFile = getServerSettingFile();
        resultFiles[resultFiles.length - 1] = serviceFile;

        File userConfigZip = new File(ACSettingManager.getUserPathStr(), USER_ZIP_FILE);
        // The previous archive is removed first, so the zip holds only this run's files.
        if (userConfigZip.exists())
        {
            userConfigZip.delete();
        }

        ZipCompressUtil zipCompressUtil = new ZipCompressUtil(resultFiles, userConfigZip);
        zipCompressUtil.zip();


        //上传zip
        uploadSettingAndImageFile(activity, errorListener, responseListener, userConfigZip, 0);
    }

    private static File getImgZipFile(File[] setFiles)
    {
        // Builds the same archive name from the images alone, without layout or settings files,
        // replacing any previous archive.
        File[] imgFiles = getImgFile(setFiles);

        File userConfigZip = new File(ACSettingManager.getUserPathStr(), USER_ZIP_FILE);
        if (userConfigZip.exists())
        {
            userConfigZip.delete();
        }

        ZipCompressUtil zipCompressUtil = new ZipCompressUtil(imgFiles, userConfigZip);
        zipCompressUtil.zip();
        return userConfigZip;

    }

    private static File[] getImgFile(File[] setFiles)
    {
        // Collects the images referenced by each layout file, that is every floor and room
        // background, plus each home's main image. Only names that resolve to existing files in
        // the user directory are added, and an image referenced twice is added twice.
        PlistManager pm = new PlistManager();
        List<File> imgFiles = new ArrayList<>();
        for (File f : setFiles)
        {
            File dcFile = f;
            // The one PlistManager is reloaded for each layout file, so counts and names come from
            // the file being read.
            pm.load(dcFile.getAbsolutePath());
            int floorCount = pm.getFloorCount();
            for (int i = 0; i < floorCount; i++)
            {
                String floorBgName = pm.getFloorBgAtFloor(i);
                File file = getFile(floorBgName);
                if (file != null)
                    imgFiles.add(file);

                int roomCount = pm.getRoomCountAtFloor(i);
                for (int j = 0; j < roomCount; j++)
                {
                    String roomBgName = pm.getRoomBgAtFloor(i, j);
                    File file1 = getFile(roomBgName);
                    if (file1 != null)
                        imgFiles.add(file1);
                }
            }
        }


        int homeCount = getHomeCount();
        for (int i = 0; i < homeCount; i++)
        {
            File file = getHomeImageFile(i);
            if (file != null)
                imgFiles.add(file);
        }

        return imgFiles.toArray(new File[imgFiles.size()]);
    }

    private static File[] getDeviceConfigFile()
    {
        // Lists the layout file of each home's first device, using its filePath or chat_id name,
        // and skips homes without a device or whose file is not on disk.
        List<File> fileList = new ArrayList<>();
        int homeCount = getHomeCount();
        for (int i = 0; i < homeCount; i++)
        {
            String fileName = getProfileName(i);
            if (fileName == null)
                continue;
            File f = new File(fileName);
            if (!f.exists())
                continue;
            fileList.add(f);
        }

        return fileList.toArray(new File[fileList.size()]);
    }

    private static File[] getFileBySuffix(File dir, final String... suffixs)
    {
        // Accepts names ending with any given suffix except the settings file; returns null rather
        // than an empty array when nothing matches or the directory cannot be listed.
        File[] files = dir.listFiles(new FilenameFilter()
        {
            @Override
            public boolean accept(File dir, String filename)
            {
                for (String suf : suffixs)
                {
                    if (filename.endsWith(suf) && !filename.equals(PROFILE_FILE_NAME))
                        return true;
                }
                return false;
            }
        });
        if (files == null || files.length == 0)
            return null;
        return files;

    }


    private static NSArray getFileNsArray(File file)
    {
        // Wraps one file into the array form used for the filelist keys.
        File[] files = new File[]{file};
        return getFileNsArray(files);
    }

    private static NSArray getFileNsArray(File[] files)
    {
        // Stores bare file names, not paths.
        NSArray fileNameArray = new NSArray(files.length);
        for (int i = 0; i < files.length; i++)
        {
            fileNameArray.setValue(i, files[i].getName());
        }
        return fileNameArray;
    }

    private static void uploadSettingAndImageFile(Activity activity,
                                                  Response.ErrorListener errorListener,

                                                  final Response.Listener<UploadConfigResponse> responseListener,
                                                  File configFile,
                                                  int retry)
    {
        // The settings file name fills the deviceId field; errors go straight to errorListener and
        // successful responses are passed through unchanged.
        final Map<String, String> params = DataProvider.getBaseParams("eliteall.file", "uploadDeviceConfigFile", activity);
        params.put("deviceId", PROFILE_FILE_NAME);
        DataProvider.getInstance(activity).addToRequestQueue(new DataProvider.FileUploadWithVolley("https://203.0.113.10/eliteall/3187/hosts/openapi/api.php", errorListener, new Response.Listener<UploadConfigResponse>()
        {

            @Override
            public void onResponse(UploadConfigResponse response)
            {
                responseListener.onResponse(response);
            }
        }, configFile, params));
    }

    private static String getServerSettingPath()
    {
        // Plain concatenation, so the user path string is expected to end with a separator;
        // getUserFile and getImageUri build paths the same way.
        return ACSettingManager.getUserPathStr() + PROFILE_FILE_NAME;
    }


    /**
     * Restores settings from the server backup, then runs the same chain after either outcome:
     * fetch the cloud device list, download missing layout files, reload settings and layout, and
     * notify the listener. A 404 means no backup exists, so the unzip step is skipped and local
     * settings are rebuilt from the device list alone.
     */
    public static void downloadConfig(final Context context, final ACSettingManager.DownloadTask.DownloadListener listener)
    {
        /**
         * 下载家居设置，然后解压
         */
        ACSettingManager.downloadHomeSetting(context, new ACSettingManager.DownloadTask.DownloadListener()
        {


            @Override
            public void onSuccess()
            {
                // Unpacks the downloaded archive into the user directory, where loadEncodedDoc
                // then reads the settings file.
                File zipFile = new File(ACSettingManager.getUserPathStr() + USER_ZIP_FILE);
                ZipDecompressUtil zip = new ZipDecompressUtil(zipFile, ACSettingManager.getUserPathStr());
                zip.unzip();


                lastSaveContent = new byte[]{};  //清空，保证下次保存时一定写入文件

                loadEncodedDoc();

                //从服务器获取最新的设备信息
                initDeviceFromInternet((Activity) context, new ACSettingManager.DownloadTask.DownloadListener()
                {
                    @Override
                    public void onSuccess()
                    {
                        checkDeviceConfigFile(new ACSettingManager.DownloadTask.DownloadListener()
                        {
                            @Override
                            public void onSuccess()
                            {
                                // Reloaded again because initDeviceFromInternet rewrote and saved
                                // the home list after the first load.
                                loadEncodedDoc();
                                ACSettingManager.getPmng().load();
                                if (listener != null)
                                    listener.onSuccess();
                            }

                            @Override
                            public void onFail(String error)
                            {
                                if (listener != null)
                                    listener.onFail(error);
                            }
                        });


                    }

                    @Override
                    public void onFail(String error)
                    {
                        listener.onFail(error);
                    }
                });
            }

            @Override
            public void onFail(String error)
            {
                // Only a 404 counts as no backup; any other error, or a null one, is forwarded to
                // the listener.
                if (error != null && error.equals("404"))
                {

                    // The toast tells the user that no backup exists and defaults are being
                    // restored.
                    Toast.makeText(context, "您尚未备份，正在为您恢复出场设置", Toast.LENGTH_SHORT).show();
                    //从服务器获取最新的设备信息
                    initDeviceFromInternet((Activity) context, new ACSettingManager.DownloadTask.DownloadListener()
                    {
                        @Override
                        public void onSuccess()
                        {
                            checkDeviceConfigFile(new ACSettingManager.DownloadTask.DownloadListener()
                            {
                                @Override
                                public void onSuccess()
                                {
                                    loadEncodedDoc();
                                    ACSettingManager.getPmng().load();
                                    if (listener != null)
                                        listener.onSuccess();
                                }

                                @Override
                                public void onFail(String error)
                                {
                                    if (listener != null)
                                        listener.onFail(error);
                                }
                            });


                        }

                        @Override
                        public void onFail(String error)
                        {
                            listener.onFail(error);
                        }
                    });


                } else if (listener != null)
                    listener.onFail(error);
            }
        });
    }

    private static boolean isAssert(String name)
    {
        // Exact, case-sensitive match against three fixed names.
        return name.equals("bg0.jpg") || name.equals("bg1.jpg") || name.equals("bg2.jpg");
    }

    /**
     * Downloads missing layout files one at a time: each call consumes the head of both lists,
     * which must be non-empty and of equal length, and the next call starts only from the previous
     * success. The first failure ends the chain and is reported. Example: ids [7, 9] with indexes
     * [0, 2] fetch 7 for home 0, then 9 for home 2, then call onSuccess.
     */
    private static void downloadRestreDeviceConfigRecursive(final List<String> deviceIds, final ACSettingManager.DownloadTask.DownloadListener listener, final List<Integer> indexs)
    {

        String deviceConfigId = deviceIds.get(0);
        deviceIds.remove(0);

        int homeIndex = indexs.get(0);
        indexs.remove(0);
        ACSettingManager.downloadRestreDeviceFile(deviceConfigId, new ACSettingManager.DownloadTask.DownloadListener()
        {
            @Override
            public void onSuccess()
            {
                if (deviceIds.size() > 0)
                    downloadRestreDeviceConfigRecursive(deviceIds, listener, indexs);
                else
                {
                    if (listener != null)
                        listener.onSuccess();
                }
            }

            @Override
            public void onFail(String error)
            {
                if (listener != null)
                    listener.onFail(error);
            }
        }, homeIndex);
    }

    private static void checkDeviceConfigFile(final ACSettingManager.DownloadTask.DownloadListener listener)
    {


        // Queues each home whose first device has info but whose layout file is absent; an empty
        // queue reports success at once.
        int count = getHomeCount();
        List<String> deviceList = new ArrayList<>();
        List<Integer> indexList = new ArrayList<>();
        for (int index = 0; index < count; index++)
        {


            NSDictionary nsDictionary = getDeviceInfoNS(index);
            if (nsDictionary == null)
                continue;
            String deviceId = nsDictionary.get("chat_id").toString();
            // Uses ACSettingManager's naming from chat_id, not the filePath override that
            // getProfileName prefers.
            String configFileFullName = ACSettingManager.getDeviceConfigFileName(deviceId);


            File deviceFile = new File(configFileFullName);
            if (!deviceFile.exists())
            {
                deviceList.add(deviceId);
                indexList.add(index);
            }

        }


        if (deviceList.size() > 0)//逐个顺序下载缺失的设备配置文件
            downloadRestreDeviceConfigRecursive(deviceList, listener, indexList);
        else
        {
            if (listener != null)
                listener.onSuccess();
        }
    }


    /**
     * 获取当前选中设备的id
     */
    public static String getCurrentDeviceId()
    {
        // getCurrentDeviceInfoNS adds an empty info when missing, so null comes back only when the
        // current home has no device.
        NSDictionary info = getCurrentDeviceInfoNS();
        if (info == null)
            return null;
        return info.get("chat_id").toString();
    }

    /**
     * 获取指定家居的profile名称
     */
    public static String getProfileName(int index)
    {
        // Null for an index past the last home or a home without a device.
        if (index >= getHomeCount())
            return null;
        return getProfileName(getDevice(index));
    }


    public static String getProfileName(NSDictionary device)
    {
        // A non-empty filePath, as recorded by setDeviceInfoAfterDownConfig, wins; otherwise the
        // name is the chat_id plus .dc inside the user directory, e.g. chat_id 12345 gives the
        // user path followed by 12345.dc.
        if (device == null) return null;
        NSObject filePath = device.get("filePath");
        if (filePath == null || filePath.toString().length() == 0)
        {
            String nmae = ((NSDictionary) device.get("info")).get("chat_id") + ".dc";
            return ACSettingManager.getUserPathStr() + nmae;
        } else
        {
            return filePath.toString();
        }
    }


    /**
     * 获取当前家居的profile名称
     */
    public static String getCurrentProfileName()
    {
        NSDictionary currentDevice = getCurrentDevice();
        return getProfileName(currentDevice);
    }

    public static String getCurrentProfileNameForTimer()
    {
        String currentDevice = getCurrentProfileName();
        // Replaces the three-character .dc suffix with _timer.dc, so 12345.dc becomes
        // 12345_timer.dc; the profile name must end in .dc for this to hold.
        return currentDevice.substring(0, currentDevice.length() - 3) + "_timer.dc";
    }


    public static void setDeviceInfoAfterDownConfig(String login_ip, String login_port, String fileName)
    {
        // Does nothing when the current home has no device; otherwise stores the login address and
        // port in info and the layout path that getProfileName returns from then on.
        NSDictionary currentDevice = getCurrentDevice();
        if (currentDevice == null)
            return;
        NSDictionary info = (NSDictionary) currentDevice.get("info");
        if (info == null)
        {
            info = new NSDictionary();
            currentDevice.put("info", info);
        }
        info.put("ip", login_ip);
        info.put("port", login_port);
        currentDevice.put("filePath", fileName);
        save();

    }


    public static void initDeviceFromInternet(final Activity activity, final ACSettingManager.DownloadTask.DownloadListener downloadListener)
    {
        // Asks the server for the device list and rebuilds the home list from it. Both outcomes
        // reload the layout manager; on error the listener gets onFail with a null message before
        // the base error handling runs.
        Map<String, String> params = DataProvider.getBaseParams("eliteall.chat", "getChatGroupList", activity);
        params.put("cust_class", "10008");

        // The body is read as a JSON list of Device.Info through the Gson type token.
        DataProvider.getInstance(activity).addToRequestQueue(new DataProvider.CustomRequest<List<Device.Info>>("https://203.0.113.10/eliteall/3187/hosts/openapi/api.php", params, new TypeToken<List<Device.Info>>()
        {
        }.getType(), new Response.Listener<List<Device.Info>>()
        {
            @Override
            public void onResponse(List<Device.Info> response)
            {
                // A null body counts as an empty list, which drops every home that still has a
                // device; see updateHomeByNewDeviceInf.
                if (response == null)
                    response = new ArrayList<>();
                updateHomeByNewDeviceInf(response);
                ACSettingManager.getPmng().load(); // 更新到view

                if (downloadListener != null)
                    downloadListener.onSuccess();
            }
        }, new DataProvider.BaseErrorListener(activity)
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                if (downloadListener != null)
                    downloadListener.onFail(null);
                ACSettingManager.getPmng().load(); // 更新到view
                super.onErrorResponse(error);
            }
        }, false, activity));
    }


    public static boolean setDevice(int index, Device device)
    {
        // Returns false for an index past the end without touching anything; otherwise replaces
        // the home's first device and saves.
        if (index >= getHomeCount())
        {
            return false;
        } else
        {
            setDevice(index, JavaObjectToNSDictionary(device));
            save();
            return true;
        }

    }

    /**
     * 指定家居增加设备
     */
    private static void setDevice(int index, NSDictionary ns_device)
    {
        // A home without devicelist gets a one-slot list, so slot 0 exists to be overwritten.
        NSArray deviceList = getDeviceListSafe(getNsHomeByIndex(index));
        deviceList.setValue(0, ns_device);
    }


    private static NSArray getDeviceList(NSDictionary home)
    {
        // Null when the home has no devicelist.
        return (NSArray) home.get("devicelist");
    }

    private static NSArray getDeviceListSafe(NSDictionary ns_home)
    {
        NSArray deviceList = (NSArray) ns_home.get("devicelist");
        if (deviceList == null)
        {
            deviceList = new NSArray(1);
            ns_home.put("devicelist", deviceList);
        }
        return deviceList;
    }


    //为设备新建一个家居，并把设备加入其中
    public static void addDeviceToNewHome(Device device)
    {
        // addHome has already saved once; the second save writes the attached device, then the
        // layout manager is reloaded.
        NSDictionary newHome = addHome(device.getInfo().getIntroduce());
        addDeviceToHome(newHome, JavaObjectToNSDictionary(device));
        save();
        ACSettingManager.getPmng().load();
    }

    public static void addDeviceToNewHome(List<Device> devices)
    {
        for (Device device : devices)
        {
            // Each device gets its own home named from its introduce text; addHome saves after
            // every home, and the final save adds the devices.
            NSDictionary newHome = addHome(device.getInfo().getIntroduce());
            addDeviceToHome(newHome, JavaObjectToNSDictionary(device));
        }
        save();
        ACSettingManager.getPmng().load();
    }

    private static void addDeviceToHome(NSDictionary newHome, NSDictionary ns_device)
    {
        // Overwrites any existing devicelist, so the home keeps exactly this one device.
        NSArray deviceList = new NSArray(1);
        deviceList.setValue(0, ns_device);
        newHome.put("devicelist", deviceList);
    }


    //没找到就是null
    private static NSDictionary getDeviceInfoNSByChat_id(Long key)
    {
        // Scans homes in order, skipping those without a device, and returns the device dictionary
        // itself, not its info.
        for (int i = 0; i < getHomeList().count(); i++)
        {
            NSDictionary device = getDevice(i);
            if (device == null)
                continue;
            NSDictionary info = (NSDictionary) device.get("info");
            Object chatId = info.get("chat_id").toJavaObject();
            if (chatId == key)
            {
                return device;
            }
        }
        return null;
    }

    public static NSArray JavaListToNSArray(List<Object> javaObject)
    {
        // Each element is converted by reflection into a dictionary at the same position, so
        // elements are read as objects with fields rather than as plain values.
        NSArray result = new NSArray(javaObject.size());
        for (int i = 0; i < javaObject.size(); i++)
        {
            NSDictionary elementJson = JavaObjectToNSDictionary(javaObject.get(i));
            if (elementJson != null)
                result.setValue(i, elementJson);
            else
                Log.e(TAG, "javaListToNsArrayFailed");
        }
        return result;
    }

    public static void JavaObjectToNSDictionary(Object o, NSDictionary ns_object)
    {

        // getDeclaredFields covers only fields declared by the object's own class, static ones
        // included, none from superclasses. Field names become dictionary keys, so renaming a
        // field in Device, Device.Info or Home changes the stored keys, and older files then no
        // longer map back to it.
        Field[] listfiled = o.getClass().getDeclaredFields();

        try
        {
            for (Field field : listfiled)
            {
                field.setAccessible(true);
                Object fieldObject = field.get(o);
                // Null fields are left out, so converting back leaves those fields at their
                // defaults.
                if (fieldObject != null)
                {
                    // Lists become arrays of dictionaries, ACRoot subclasses nested dictionaries,
                    // and any other value is handed to NSDictionary.put to wrap as a plist value.
                    if (fieldObject instanceof List)
                    {
                        NSArray ns_array = JavaListToNSArray((List<Object>) fieldObject);
                        ns_object.put(field.getName(), ns_array);
                    } else if (fieldObject instanceof ACRoot)
                    {
                        NSDictionary ns_sub_object = JavaObjectToNSDictionary(fieldObject);
                        ns_object.put(field.getName(), ns_sub_object);
                    } else
                        ns_object.put(field.getName(), fieldObject);
                }
            }

        } catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
    }

    public static NSDictionary JavaObjectToNSDictionary(Object o)
    {
        NSDictionary ns_object = new NSDictionary();
        JavaObjectToNSDictionary(o, ns_object);
        return ns_object;
    }


    /**
     * Builds the object through its no-argument constructor and copies each key that matches a
     * declared field name, skipping unknown keys. Returns null when the class cannot be
     * instantiated or a field cannot be accessed.
     */
    public static Object NSDictionaryToJaveObject(Class clazz, NSDictionary ns_object)
    {
        HashMap<String, NSObject> map = ns_object.getHashMap();
        try
        {
            Object result = clazz.newInstance();
            for (String key : map.keySet())
            {
                NSObject value = map.get(key);
                Field field_key;
                try
                {
                    field_key = clazz.getDeclaredField(key);
                } catch (Exception e)
                {
                    continue;
                }
                field_key.setAccessible(true);
                // Nested dictionaries are understood only under the key info, as Device.Info;
                // others are ignored.
                if (value instanceof NSDictionary)
                {
                    if (key.equals("info"))
                    {
                        Object o = NSDictionaryToJaveObject(Device.Info.class, (NSDictionary) value);
                        field_key.set(result, o);
                    }
                } else if (value instanceof NSArray)
                {
                    // Arrays are mapped only for homelist and devicelist, into lists of Home and
                    // Device.
                    if (key.equals("homelist"))
                    {
                        List<Home> o = (List<Home>) NSArrayToJaveObject(Home.class, (NSArray) value);
                        field_key.set(result, o);
                    } else if (key.equals("devicelist"))
                    {
                        List<Device> o = (List<Device>) NSArrayToJaveObject(Device.class, (NSArray) value);
                        field_key.set(result, o);
                    }
                } else
                {
                    // Long fields are parsed from text, so a number or a string both work, e.g. a
                    // stored chat_id 42 becomes 42L; other fields take the plist value's own Java
                    // form.
                    if (field_key.getType().getName().equals(Long.class.getName()))
                        field_key.set(result, Long.valueOf(value.toString()));
                    else
                        field_key.set(result, value.toJavaObject());
                }
            }

            return result;


        } catch (InstantiationException e)
        {
            e.printStackTrace();
        } catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }

        return null;
    }


    public static Object NSArrayToJaveObject(Class clazz, NSArray ns_object)
    {
        // Dictionaries become clazz instances, nested arrays nested lists built with the same
        // clazz, and scalars their Java values; a failed dictionary conversion adds null.
        NSObject[] nsArray = ns_object.getArray();
        List<Object> result = new ArrayList<>();
        for (NSObject nsObject : nsArray)
        {

            if (nsObject instanceof NSDictionary)
            {
                Object object = NSDictionaryToJaveObject(clazz, (NSDictionary) nsObject);
                result.add(object);
            } else if (nsObject instanceof NSArray)
            {
                Object object = NSArrayToJaveObject(clazz, (NSArray) nsObject);
                result.add(object);
            } else
            {
                result.add(nsObject.toJavaObject());
            }
        }

        return result;
    }


    public static Home getCurrentHomeJavaObject()
    {
        // Unboxes the selected index, so a home must be selected.
        return getHomeJavaObject(getHomeIndex());
    }

    public static Home getHomeJavaObject(int index)
    {
        NSDictionary ns_current_home = getNsHomeByIndex(index);
        Object o = NSDictionaryToJaveObject(Home.class, ns_current_home);
        return (Home) o;
    }

    public static String getCurrentHomeName()
    {
        return getCurrentHome().get("name").toString();
    }


    public static Device getDeviceById(Long dudu)
    {
        // Converts the whole home list and checks only each home's first device, returning the
        // first whose chat_id equals the given value, or null.
        List<Home> homelist = getHomeListJavaObject();
        for (Home home : homelist)
        {
            List<Device> devicelist = home.getDevicelist();
            if (devicelist == null || devicelist.size() == 0)
                continue;
            if (devicelist.get(0).getInfo().getChat_id().equals(dudu))
                return devicelist.get(0);
        }
        return null;
    }


    public static boolean isAdmin(Long custId)
    {
        NSDictionary nsDictionary = getCurrentDevice();
        if (nsDictionary == null)
            return false;
        NSDictionary ns_info = (NSDictionary) nsDictionary.get("info");
        if (ns_info == null)
            return false;

        try
        {
            // The creator id is read through its text form, so number or string storage both
            // parse; a missing key or non-numeric value is caught and gives false.
            Object data_id = ns_info.get("creator_cust_id").toJavaObject();
            Long creator_id = Long.valueOf(data_id.toString());
            return creator_id != null && creator_id.equals(custId);
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 获取当前设备的授权码
     */
    public static String getCurrentDeviceAuthCode()
    {
        NSDictionary device = getCurrentDeviceInfoNS();
        if (device == null)
            return null;
        // The authorisation code is stored under the info key mac; unlike getCurrentDeviceAuthcode
        // this returns null for a home without device.
        String authCode = device.get("mac").toString();
        Defs.vlog("current device auth loaded");
        return authCode;
    }


    public static boolean isChildLockOn()
    {
        // Any non-empty stored password counts as locked.
        return getChildLock().length() != 0;
    }

    public static boolean currentHomeHasDevice()
    {
        // Reports no device while the TCP link is not logged in, whatever the settings hold.
        if (!TCPSenderTao.isLoginedToServer()) return false;
        NSDictionary device = getCurrentDevice();
        if (device != null)
            return true;
        return false;
    }


    public static void setGifHomeBackground(Uri uri)
    {

        // The previous main image is deleted from the user directory before the copy is stored
        // under a new timestamped .gif name.
        NSObject mainimage = getCurrentHome().get("mainimage");
        if (mainimage != null)
            deleteUserFile(mainimage.toString());

        getCurrentHome().put("mainimage", saveToUserPath(uri, true));
        save();
    }

    public static void setCurrentHomeBackground(Uri uri)
    {

        // Same as setGifHomeBackground, but the copy gets a .jpg name.
        NSObject mainimage = getCurrentHome().get("mainimage");
        if (mainimage != null)
            deleteUserFile(mainimage.toString());

        getCurrentHome().put("mainimage", saveToUserPath(uri));
        save();
    }


    /**
     * 设置指定index的imagebg
     */
    public static String setHomeBackground(String imageFileName, int index)
    {

        NSObject mainimage = getNsHomeByIndex(index).get("mainimage");
        // The old file is deleted only when the name changes, so setting the same name again keeps
        // its file.
        if (mainimage != null && !mainimage.toString().equals(imageFileName))
            deleteUserFile(mainimage.toString());

        getNsHomeByIndex(index).put("mainimage", imageFileName);
        save();
        return imageFileName;
    }

    public static String setCurrentHomeBackground(String fileName)
    {

        NSObject mainimage = getCurrentHome().get("mainimage");
        if (mainimage != null && !mainimage.toString().equals(fileName))
            deleteUserFile(mainimage.toString());

        getCurrentHome().put("mainimage", fileName);
        save();
        return fileName;
    }

    private static File getUserFile(String fileName)
    {
        // Resolves a stored name inside the user directory and returns null when its canonical
        // path falls outside it or cannot be resolved. Example: with user directory /data/u, the
        // name ../x resolves to /data/x, which lacks the /data/u/ prefix, so null is returned.
        String path = ACSettingManager.getUserPathStr();
        File file = new File(path + fileName);
        try
        {
            String base = new File(path).getAbsoluteFile().getCanonicalPath();
            String target = file.getAbsoluteFile().getCanonicalPath();
            // Comparing against the base plus a separator keeps a sibling such as /data/u2 from
            // matching /data/u.
            if (target.startsWith(base.endsWith(File.separator) ? base : base + File.separator))
                return file;
        } catch (IOException e)
        {
            e.printStackTrace();
        }
        return null;
    }

    private static void deleteUserFile(String fileName)
    {
        // Names that resolve outside the user directory or to missing files are ignored.
        File file = getUserFile(fileName);
        if (file != null && file.exists())
            file.delete();
    }

    private static void copyFile(InputStream in, OutputStream out) throws IOException
    {
        // Copies until end of stream in 1024-byte chunks; the caller closes both streams.
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1)
        {
            out.write(buffer, 0, read);
        }
    }


    public static String saveToUserPath(String inputImgName)
    {

        String path = ACSettingManager.getUserPathStr();

        // The copy gets a millisecond timestamp name with .jpg, and that name is returned whether
        // or not the copy succeeded.
        String fileName = System.currentTimeMillis() + ".jpg";
        try
        {
            OutputStream myOutput = new FileOutputStream(new File(path + fileName));

            // Reads from the app's bundled assets, not from the user directory.
            InputStream myInput = MyApp.context().getAssets().open(inputImgName);
            copyFile(myInput, myOutput);

            myOutput.close();
            myInput.close();

        } catch (IOException e)
        {
            e.printStackTrace();
        }
        return fileName;

    }


    public static String saveToUserPath(Uri inputFile)
    {
        // Shorthand that stores the copy with a .jpg name.
        return saveToUserPath(inputFile, false);
    }

    /**
     * 拷贝到用户工作路径
     * 将uri做成一个本地路径字符串，这个字符串写入家居信息，取出来直接显示
     *
     * @param inputFile
     */
    public static String saveToUserPath(Uri inputFile, boolean gif)
    {
        String suffix;//图片拓展名
        if (gif)
            suffix = ".gif";
        else
            suffix = ".jpg";


        String path = ACSettingManager.getUserPathStr();
        String fileName = System.currentTimeMillis() + suffix;

        try
        {
            // The source path comes from resolving the content URI with QuickFile; transferTo then
            // moves the bytes between the two file channels.
            FileChannel outc = new FileOutputStream(new File(path + fileName)).getChannel();
            FileChannel inc = new FileInputStream(new File(QuickFile.getRealPathFromURI(inputFile))).getChannel();
            inc.transferTo(0, inc.size(), outc);
            outc.close();
            inc.close();
        } catch (IOException e)
        {
            e.printStackTrace();
        }
        return fileName;
    }


    public static boolean isHomeImageGIF()
    {
        NSObject file = getCurrentHome().get("mainimage");
        // Decides only by the .gif suffix of the stored name.
        return file != null && file.toString().endsWith(".gif");
    }


    /**
     * 获取当前的homeImage的输入流
     */
    public static InputStream getHomeImageStream()
    {
        // The caller owns the returned stream and must close it; null when no image is set or its
        // file is missing or outside the user directory.
        NSObject file = getCurrentHome().get("mainimage");
        if (file != null)
        {
            File file1 = getUserFile(file.toString());
            if (file1 != null && file1.exists())
            {
                try
                {
                    return new FileInputStream(file1);
                } catch (FileNotFoundException e)
                {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }


    public static File getHomeImageFile(int index)
    {
        // Null when the home has no main image or its file is missing or outside the user
        // directory; getImgFile uses this to add home images to the backup.
        NSObject file = getNsHomeByIndex(index).get("mainimage");
        if (file == null)
            return null;
        File file1 = getUserFile(file.toString());
        if (file1 != null && file1.exists()) return file1;
        return null;
    }


    /**
     * 获取当前家居的回家图片
     */
    public static Bitmap getHomeImage(Context context)
    {
        // Tries, in order, the user file, an app asset with the stored name and the first default
        // background asset; with no stored name it goes straight to the default. Returns null when
        // all of these fail.
        NSObject file = getCurrentHome().get("mainimage");
        if (file != null)
        {
            File file1 = getUserFile(file.toString());
            if (file1 != null && file1.exists())
            {
                return BitmapFactory.decodeFile(file1.getAbsolutePath());
            } else
            {
                try
                {
                    return BitmapFactory.decodeStream(context.getAssets().open(file.toString()));
                } catch (IOException e)
                {
                    e.printStackTrace();
                    try
                    {
                        return BitmapFactory.decodeStream(context.getAssets().open(Defs.SETTING_BG_FILE_ARRAY[0]));
                    } catch (IOException e1)
                    {
                        e1.printStackTrace();
                    }
                }
                return null;
            }
        } else
        {
            try
            {
                return BitmapFactory.decodeStream(context.getAssets().open(Defs.SETTING_BG_FILE_ARRAY[0]));
            } catch (IOException e)
            {
                e.printStackTrace();
                return null;
            }
        }
    }


    public static Uri getImageUri(String fileName)
    {
        // Plain path concatenation without the containment check of getUserFile.
        return Uri.fromFile(new File(ACSettingManager.getUserPathStr() + fileName));
    }


    public static void setFloorImage(int floor, Uri fileName)
    {
        // Deletes the floor's previous image from the user directory, copies the new one in and
        // records its name in the layout held by getPmng(); no save call happens here.
        String imagePath = ACSettingManager.getPmng().getFloorBgAtFloor(floor);
        if (imagePath != null)
        {
            deleteUserFile(imagePath);
        }
        imagePath = saveToUserPath(fileName);
        ACSettingManager.getPmng().setFloorBgAtFloor(floor, imagePath);
    }


    public static void setRoomImage(int floor, int roomIndex, Uri imgUri)
    {
        // Same pattern for one room of a floor.
        String imagePath = ACSettingManager.getPmng().getRoomBgAtFloor(floor, roomIndex);
        if (imagePath != null)
        {
            deleteUserFile(imagePath);
        }
        imagePath = saveToUserPath(imgUri);
        ACSettingManager.getPmng().setRoomBgAtFloor(floor, roomIndex, imagePath);
    }


    public static File getFile(String fileName)
    {
        // Null for null or empty names, names outside the user directory and missing files.
        if (fileName == null || fileName.length() == 0) return null;
        File file = getUserFile(fileName);
        if (file == null || !file.exists()) return null;
        return file;
    }

    public static Bitmap getBitmap(String fileName)
    {
        File file = getFile(fileName);
        if (file == null)
            return null;
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    /**
     * 设置homeback，从一个指定的设备名
     */
    public static void setHomeBackgroundFromDevice(int index, String deviceName)
    {
        // Loads the layout file named from deviceName in the user directory and uses its main
        // image as that home's background.
        PlistManager pl = new PlistManager();
        pl.load(ACSettingManager.getUserPathStr() + deviceName + ".dc");
        setHomeBackground(pl.getMainImg(), index);
    }

    /**
     * 设置当前家居背景
     */
    public static void setCurrentHomeBackgroundFromDevice()
    {

        // Takes the main image from the currently loaded layout.
        setCurrentHomeBackground(ACSettingManager.getPmng().getMainImg());
    }


    /**
     * Callback for getChatGroupList; onFail carries no details.
     */
    public interface AsynHomeInfoListener
    {
        public void onSuccess();

        public void onFail();
    }


    /**
     * The current home's devicelist is replaced in memory first; it reaches disk through the save
     * in updateHomeByNewDeviceInf once the refresh returns a non-empty list.
     */
    public static void addDeviceToCurrentHomeAndGetChatGroupList(Device device, final BaseActivity activity, final AsynHomeInfoListener asynHomeInfoListener)
    {
        //设置新的设备名称为当前device
        HomeSettingManager.addDeviceToCurrentHome(device);
        //更新当前家居
        HomeSettingManager.getChatGroupList(activity, asynHomeInfoListener);

    }

    public static void getChatGroupList(final BaseActivity activity, final AsynHomeInfoListener asynHomeInfoListener)
    {

        Map<String, String> params = DataProvider.getBaseParams("eliteall.chat", "getChatGroupList", activity);
        params.put("cust_class", "10008");

        // Both callbacks dismiss the progress dialog shown here.
        activity.showProgressDialog();
        DataProvider.getInstance(activity).addToRequestQueue(new DataProvider.CustomRequest<List<Device.Info>>("https://203.0.113.10/eliteall/3187/hosts/openapi/api.php", params, new TypeToken<List<Device.Info>>()
        {
        }.getType(), new Response.Listener<List<Device.Info>>()
        {
            @Override
            public void onResponse(List<Device.Info> response)
            {
                if (response == null)
                    response = new ArrayList<>();
                activity.dismissProgressDialog();

                // An empty list returns after closing the dialog, calling neither listener method
                // and leaving the home list untouched.
                if (response.size() == 0)//为无效返回
                    return;
                updateHomeByNewDeviceInf(response);
                ACSettingManager.getPmng().load(); // 更新到view
                asynHomeInfoListener.onSuccess();
            }
        }, new DataProvider.BaseErrorListener(activity)
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                activity.dismissProgressDialog();
                asynHomeInfoListener.onFail();
                super.onErrorResponse(error);
            }
        }, false, activity));
    }


    /**
     * 如果contains了，把这个deviceinfo返回出去
     */
    private static Device.Info isContains(List<Device.Info> infolist, NSDictionary device)
    {
        // A matched entry is removed from infolist, so after the scan in updateHomeByNewDeviceInf
        // only unmatched server devices remain; returning right after the removal ends the loop
        // before the iterator is used again. A device without chat_id never matches.
        for (Device.Info info : infolist)
        {
            NSDictionary info_dict = (NSDictionary) device.get("info");
            NSObject id = info_dict.get("chat_id");
            if (id == null) continue;
            if (info.getChat_id().equals(Long.valueOf(id.toString())))
            {
                infolist.remove(info);
                return info;
            }
        }
        return null;

    }

    /**
     * Rebuilds homelist from the server devices. Example: homes [A with device 1, B without
     * device, C with device 2] and server devices [2, 3] give [B, C with fresh info, new home for
     * 3].
     */
    private static void updateHomeByNewDeviceInf(List<Device.Info> infos)
    {
        if (infos == null)
            infos = new ArrayList<>();

        // A missing home list is treated as empty, so the result comes from server devices alone.
        NSArray homes = getHomeList();
        if (homes == null)//容错
            homes = new NSArray();

        List<NSDictionary> homeList = new ArrayList<>();
        for (int i = 0; i < homes.count(); i++)
        {
            //更新
            NSDictionary device = getDevice(i);
            NSDictionary home = (NSDictionary) homes.objectAtIndex(i);
            // Homes without a device are kept unchanged.
            if (device == null)//如果没有设备，循环下一个
            {
                homeList.add(home);
                continue;
            }


            Device.Info sameInfo = isContains(infos, device);
            // Matched homes keep their other device keys, such as filePath and position, and take
            // the server's info; a home whose device is not in the server list is dropped.
            if (sameInfo != null)//更新设备信息
            {
                device.put("info", JavaObjectToNSDictionary(sameInfo));
                addDeviceToHome(home, device);
                homeList.add(home);
            }

        }


        // Each leftover server device gets its own new home named from its introduce text.
        if (infos.size() != 0)//为剩下的新设备各建一个家居
            for (Device.Info info : infos)
            {
                Device d = new Device();
                d.setInfo(info);

                NSDictionary home = getDefaultHome(info.getIntroduce());
                addDeviceToHome(home, d);
                homeList.add(home);
            }

        NSArray finalHomes;
        int count = homeList.size();
        // An empty result is replaced by a single default home named 我的家, so the home list is
        // never empty afterwards.
        if (count == 0)
        {
            finalHomes = new NSArray(1);
            finalHomes.setValue(0, getDefaultHome("我的家"));
        } else
        {
            finalHomes = new NSArray(count);
            for (int i = 0; i < count; i++)
                finalHomes.setValue(i, homeList.get(i));
        }

        rootDict.put("homelist", finalHomes);


        // The selection is clamped, not remapped, so after drops the same index may point to a
        // different home; setHomeIndex saves and reloads the layout itself.
        Integer index = getHomeIndex();
        if (index == null)
            setHomeIndex(0);
        else if (index >= finalHomes.count())
            setHomeIndex(finalHomes.count() - 1);
        save();
    }

    private static void addDeviceToHome(NSDictionary ns_home, Device device)
    {
        // Same as the dictionary overload after converting the device by reflection.
        NSArray deviceList = new NSArray(1);
        deviceList.setValue(0, JavaObjectToNSDictionary(device));
        ns_home.put("devicelist", deviceList);
    }


    private static NSDictionary getHomeByDeviveChatId(Long id)
    {
        // Returns the first home whose first device's chat_id, parsed as a Long, equals id, or
        // null.
        NSArray allHome = getHomeList();
        for (int i = 0; i < allHome.count(); i++)
        {
            NSDictionary device = getDeviceInfoNS(i);
            if (device == null) continue;
            Long chat_id = Long.valueOf(device.get("chat_id").toString());
            if (chat_id.equals(id))
                return (NSDictionary) allHome.objectAtIndex(i);
        }
        return null;
    }


    private static void addDeviceToCurrentHome(Device device)
    {
        // Replaces the current home's device list with this one device; no save happens here.
        NSDictionary ns_home = getCurrentHome();
        NSDictionary ns_device = JavaObjectToNSDictionary(device);
        addDeviceToHome(ns_home, ns_device);
    }

    public static void deleteDeviceFromCurrent()
    {
        NSDictionary nsHome = getCurrentHome();
        // Removes the whole list, so the home then counts as having no device.
        nsHome.remove("devicelist");
        save();
        ACSettingManager.getPmng().load();
    }


    public static void setCurrentDeviceIp(String ip)
    {
        // Writes through the info dictionary, which is created when missing.
        NSDictionary info = getCurrentDeviceInfoNS();
        if (info == null)
        {
            return;
        }
        info.put("ip", ip);
        save();
    }


    public static String getCurrentDeviceIp()
    {
        // Falls back to a fixed LAN address when no IP is stored or it is empty.
        NSDictionary info = getCurrentDeviceInfoNS();
        if (info == null || info.get("ip") == null)
        {
            return "192.168.1.150";
        }
        String ip = info.get("ip").toString();
        return ip == null || ip.length() <= 0 ? "192.168.1.150" : ip;
    }


    public static String getCurrentDeviceAuthcode()
    {
        NSDictionary info = getCurrentDeviceInfoNS();
        // Returns an empty string rather than null when no code is stored, unlike
        // getCurrentDeviceAuthCode.
        if (info == null || info.get("mac") == null)
        {
            return "";
        }
        String authcode = info.get("mac").toString();
        return authcode == null || authcode.length() <= 0 ? "" : authcode;
    }

    public static boolean getCurrentDeviceSupportTimer()
    {
        String authcode = getCurrentDeviceAuthcode();
        // The first two characters, read as a decimal number, must be at least 2. Example: a code
        // starting 03 gives 3 and true, 01 gives false, a non-digit prefix gives false, and a code
        // of length 2 or less is rejected before parsing.
        if (authcode == null || authcode.length() <= 2)
        {
            return false;
        }

        String aucode2 = authcode.substring(0, 2);
        try
        {
            Integer auth = Integer.valueOf(Integer.parseInt(aucode2));
            if (auth >= 2)
            {
                return true;
            }
        } catch (NumberFormatException e)
        {
            return false;
        }
        return false;
    }

    public static void setCurrentDeviceName(String deviceName)
    {
        // The name lives inside info, which the next server refresh replaces with the cloud's
        // record for matched devices.
        NSDictionary info = getCurrentDeviceInfoNS();
        if (info == null)
        {
            return;
        }
        info.put("name", deviceName);
        save();
    }

    public static void setCurrentDevicePosition(String devicePosition)
    {
        // kept on the device, as each refresh replaces its info with the cloud's record
        NSDictionary device = getCurrentDevice();
        if (device == null)
        {
            return;
        }
        device.put("position", devicePosition);
        save();
    }


}
