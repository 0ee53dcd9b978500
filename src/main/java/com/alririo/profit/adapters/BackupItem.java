/*
 * Holds one backup entry for a list row: a file name, a display title and a timestamp.
 */
package com.alririo.profit.adapters;

import java.util.Date;

public class BackupItem {
    public String fileName;
    public String title;
    public Date datetime;

    public BackupItem(String fileName, String title, Date datetime){
        this.fileName = fileName;
        this.title = title;
        this.datetime = datetime;
    }
}
