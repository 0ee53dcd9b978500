/*
 * Adds and strips the hyphen-joined timestamp suffix on backup file names.
 */
package com.alririo.profit.backup;

import com.alririo.profit.tool.DateTimeTool;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Tools {

    /**
     * Cuts from the last hyphen on, e.g. "costs-stamp" gives "costs"; a name with no hyphen comes
     * back unchanged.
     */
    public static String cutLast(String name) {
        String res = name;
        int index = res.lastIndexOf("-");
        if (index != -1) {
             res = res.substring(0, index);
        }
        return res;
    }

    public static String addLast(String name) {
        SimpleDateFormat sdf = DateTimeTool.getFormat(DateTimeTool.FORMAT_BACKUP);
        return name + "-" + sdf.format(new Date());
    }
}
