/*
 * Decodes 10- or 11-byte UDP datagrams into a "a/b/c" address string and a Float value, stores the
 * latest value per address in a map, and posts the address through a Handler to
 * MyApp.observingservice().postNotification. load() must run before any other method, because it
 * creates both the map and the Handler. getValueForExpression evaluates a space-separated postfix
 * expression whose operands are number literals or "e<id>" tokens, each resolved to an address and
 * then to its stored value. It returns null on any malformed token, missing value, stack underflow
 * or runtime error.
 */
package com.d3a.defs;

import ac.common.ACSettingManager;

import android.os.Handler;
import android.os.Message;

import com.sytezo.MyApp;

import java.net.DatagramPacket;
import java.util.ArrayList;
import java.util.HashMap;

public class CtrlStateManager {
    /**
     * Holds the latest value per address; values from the packet path are always Float, and
     * getValueForExpression casts every operand to Float, so any other stored type makes it return
     * null.
     */
    private HashMap<String,Object> statedic;
    private Handler cshandler;
    public void load()
    {
        statedic = new HashMap<String,Object>();
        // The Handler binds to the looper of the thread that calls load(), so notifications run on
        // that thread rather than on the thread that received the packet.
        cshandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String addr = (String)msg.obj;
                MyApp.observingservice().postNotification(addr);
            }
        };
    }

    public void setControlState(DatagramPacket pack)
    {
        if (pack == null) return;
        int len = pack.getLength();
        if (len != 10 && len!=11) return;
        byte[] data = pack.getData();
        Defs.ReceivePacketType ft = Defs.ReceivePacketType.Unknown;
        int readAddr6888;
        int low6;
        int mid6;
        int high6;
        int apci;
        int dataSize;
        int command;
        int val4;
        int val16;
        float floatvalue=0;
        //address
        readAddr6888 = data[2] & 0xff;
        high6 = data[3] & 0xff;
        mid6 = (readAddr6888>>4) &0xf;
        low6 = readAddr6888 & 0xf;
        String addr6888 = String.format("%d/%d/%d", mid6, low6, high6);
        //apci
        apci = data[4]&0xff;
        //datasize
        command = data[5]&0xff;
        // data[5] selects dataSize: 0x0 gives 0, 0x1 gives 1, 0x4 gives 2, and any other value
        // drops the packet; only dataSize 0 goes on to decoding at the block below.
        if(command==0x0)
            dataSize = 0;
        else if(command==0x1)
            dataSize = 1;
        else if(command==0x4)
            dataSize = 2;
        else
            return;
        //command
        command = data[6]&0xff;
        // Six command codes pass this check, but in the decoding block only 0x40 and 0x80 lead to
        // a stored value.
        if (command!=0x0 && command!=0x1 && command!=0x2 && command!=0x3 && command!=0x40 &&
                command!=0x80)
            return;
        if(dataSize==0) {
            if (command != 0x40 && command != 0x80)
                return;
            val4 = data[7] & 0xff;
            int val4lw = val4 & 0xf;
            // apci picks the decoding: 0 keeps the low nibble of data[7], 1 keeps the whole byte,
            // 2 reads a 16-bit float from data[7] and data[8], and any other value drops the
            // packet.
            if (apci == 0x0) {
                ft = Defs.ReceivePacketType.Int;
                val4 = val4lw;
            } else if (apci == 0x1) {
                ft = Defs.ReceivePacketType.Int;
            } else if (apci == 0x2) {
                ft = Defs.ReceivePacketType.FloatAndByte;
                // 16-bit value: sign bit, 4-bit exponent, 11-bit mantissa
                val16 = val4*256+(data[8]&0xff);
                int val16sign = val16 >>15&0x1;
                int val16exponent = val16>>11&0xf;
                int val16pattern = val16&0x7ff;
                // A negative mantissa is the two's complement over 12 bits, the sign bit included;
                // its magnitude is multiplied by -1 below.
                if(val16sign==1)
                    val16pattern = 2048-val16pattern;

                // Negative example: val16=0x87FF has sign 1, exponent 0 and pattern 2047, which
                // becomes 2048-2047=1, so the value is 0.01*1*(-1)*1 = -0.01.
                floatvalue = (float)(0.01*val16pattern*Math.pow(-1,val16sign)*Math.pow(2,val16exponent));
            } else return;
            // Both the Int and the float case are stored as Float, so readers such as
            // getValueForExpression can cast every packet value the same way.
            if(ft==Defs.ReceivePacketType.Int)
            {
                setControlState(Float.valueOf(val4), addr6888);
            }
            if(ft==Defs.ReceivePacketType.FloatAndByte)
            {
                setControlState(Float.valueOf(floatvalue), addr6888);
            }
        }
    }

    public void setControlState(Object val, String addr)
    {
        // A null or empty address is ignored: nothing is stored, logged or notified.
        if (addr == null || addr.length() == 0)
            return;
        Defs.vlog(addr+": "+val);
        // A later value for the same address replaces the earlier one; only the latest is kept.
        statedic.put(addr, val);
        // The put happens before the message is sent, so an observer that reads
        // getControlState(addr) on notification sees the new value.
        Message msg = new Message();
        msg.obj = addr;
        cshandler.sendMessage(msg);
    }

    public Object getControlState(String addr)
    {
        // Returns null when no value has been stored for addr yet.
        return statedic.get(addr);
    }

    /**
     * Logical and comparison operators push their result as 1.0 for true and 0.0 for false.
     */
    public Float boolToFloat(boolean b) {
        return b?1.0f:0.0f;
    }

    /**
     * Binary operators pop two values with the left operand second from the top; for example, "5 3
     * - 1 >" computes 5-3=2, then 2>1, giving 1.0. The result is the single value left on the
     * stack. Consecutive spaces produce empty tokens, which are skipped.
     */
    public Object getValueForExpression(String str)// val1 val2 " + " val3 " - " " + "
    {
        try {
            ArrayList<Object> stack =new ArrayList<Object>();
            String[] strings = str.split(" ");
            for(String s : strings) {
                if (s == null || s.length() <= 0)
                    continue;
                // Tokens starting with "e" are handled before the literal branch; a bare "e" falls
                // through to Float.parseFloat, fails, and yields null.
                if (s.substring(0, 1).equals("e") && s.length() > 1) {
                    int eventid;
                    try {
                        eventid = Integer.parseInt(s.substring(1));
                    } catch (Exception e) {
                        return null;
                    }
                    // An unknown event or an address with no stored value makes the whole
                    // expression null, so any unset operand means there is no result.
                    String addr = ACSettingManager.getPmng().getAddrForEvent(eventid);
                    if (addr == null || addr.length() == 0)
                        return null;
                    Object res = getControlState(addr);
                    if (res == null)
                        return null;
                    stack.add(res);
                } else if (s.equals("+")) {
                    int tempcnt = stack.size();
                    if (tempcnt >= 2) {
                        float sum = (Float)stack.get(tempcnt-2)+(Float)stack.get(tempcnt-1);
                        // The top element is removed first; removing index tempcnt-2 first would
                        // shift the top down, and the second remove would then go out of bounds.
                        stack.remove(tempcnt-1);
                        stack.remove(tempcnt-2);
                        stack.add(Float.valueOf(sum));
                    } else return null;
                } else if (s.equals("-")) {
                    int tempcnt = stack.size();
                    if (tempcnt >= 2) {
                        float diff = (Float)stack.get(tempcnt-2)-(Float)stack.get(tempcnt-1);
                        stack.remove(tempcnt-1);
                        stack.remove(tempcnt-2);
                        stack.add(Float.valueOf(diff));
                    } else return null;
                } else if (s.equals("*")) {
                    int tempcnt = stack.size();
                    if (tempcnt >= 2) {
                        float prod = (Float)stack.get(tempcnt-2)*(Float)stack.get(tempcnt-1);
                        stack.remove(tempcnt-1);
                        stack.remove(tempcnt-2);
                        stack.add(Float.valueOf(prod));
                    } else return null;
                } else if (s.equals("/")) {
                    int tempcnt = stack.size();
                    if (tempcnt >= 2) {
                        // Float division by zero gives Infinity or NaN rather than an exception,
                        // and that value is pushed.
                        float quo = (Float)stack.get(tempcnt-2)/(Float)stack.get(tempcnt-1);
                        stack.remove(tempcnt-1);
                        stack.remove(tempcnt-2);
                        stack.add(Float.valueOf(quo));
                    } else return null;
                } else if (s.equals("AND")) {
                    int tempcnt = stack.size();
                    if (tempcnt >= 2) {
                        // Both operands are converted with Defs.floatToBool, and the result is
                        // pushed as 1.0 or 0.0.
                        boolean res = Defs.floatToBool((Float)stack.get(tempcnt-2))
                            &Defs.floatToBool((Float)stack.get(tempcnt-1));
                        stack.remove(tempcnt-1);
                        stack.remove(tempcnt-2);
                        stack.add(Float.valueOf(boolToFloat(res)));
                    } else return null;
                } else if (s.equals("OR")) {
                    int tempcnt = stack.size();
                    if (tempcnt >= 2) {
                        boolean res = Defs.floatToBool((Float)stack.get(tempcnt-2))
                                |Defs.floatToBool((Float)stack.get(tempcnt-1));
                        stack.remove(tempcnt-1);
                        stack.remove(tempcnt-2);
                        stack.add(Float.valueOf(boolToFloat(res)));
                    } else return null;
                } else if (s.equals("NOT")) {
                    int tempcnt = stack.size();
                    if (tempcnt >= 1) {
                        boolean res = !Defs.floatToBool((Float)stack.get(tempcnt-1));
                        stack.remove(tempcnt-1);
                        stack.add(Float.valueOf(boolToFloat(res)));
                    } else return null;
                } else if (s.equals("<")) {
                    int tempcnt = stack.size();
                    if (tempcnt >= 2) {
                        boolean res = ((Float)stack.get(tempcnt-2))
                                <((Float)stack.get(tempcnt-1));
                        stack.remove(tempcnt-1);
                        stack.remove(tempcnt-2);
                        stack.add(Float.valueOf(boolToFloat(res)));
                    } else return null;
                } else if (s.equals(">")) {
                    int tempcnt = stack.size();
                    if (tempcnt >= 2) {
                        boolean res = ((Float)stack.get(tempcnt-2))
                                >((Float)stack.get(tempcnt-1));
                        stack.remove(tempcnt-1);
                        stack.remove(tempcnt-2);
                        stack.add(Float.valueOf(boolToFloat(res)));
                    } else return null;
                } else if (s.equals("=")) {
                    int tempcnt = stack.size();
                    if (tempcnt >= 2) {
                        float fs = ((Float)stack.get(tempcnt-2));
                        float ls = ((Float)stack.get(tempcnt-1));
                        // = and != compare with a tolerance of 0.00001 instead of exact float
                        // equality.
                        boolean res = Math.abs(fs-ls)<0.00001;
                        stack.remove(tempcnt-1);
                        stack.remove(tempcnt-2);
                        stack.add(Float.valueOf(boolToFloat(res)));
                    } else return null;
                } else if (s.equals("!=")) {
                    int tempcnt = stack.size();
                    if (tempcnt >= 2) {
                        float fs = ((Float)stack.get(tempcnt-2));
                        float ls = ((Float)stack.get(tempcnt-1));
                        boolean res = Math.abs(fs-ls)>0.00001;
                        stack.remove(tempcnt-1);
                        stack.remove(tempcnt-2);
                        stack.add(Float.valueOf(boolToFloat(res)));
                    } else return null;
                } else {
                    float newfloat;
                    try {
                        newfloat = Float.parseFloat(s);
                    } catch (Exception e) {
                        return null;
                    }
                    stack.add(Float.valueOf(newfloat));
                }
            }
            // Leftover operands, as in "1 2", or an empty expression give null instead of a value.
            if (stack.size()!=1)
                return null;
            return stack.get(0);
        } catch (Exception e) {
            return null;
        }
    }
}
