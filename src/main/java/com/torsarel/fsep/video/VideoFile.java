/*
 * Video file entry with name, byte size and id. getSize gives mebibytes to two places, so 5242880
 * bytes gives "5.00Mb". Entries are ordered by name.
 */
package com.torsarel.fsep.video;

import java.util.Locale;

public class VideoFile implements Comparable<VideoFile> {

    public String Name;
    public long Size;       //in Bytes
    public int ID;

    public String getFileName()
    {
        return this.Name;
    }
    public String getSize(){
        return String.format(Locale.ENGLISH, "%.2f", (double)this.Size/(double)1048576)+"Mb";
    }

    @Override
    public int compareTo(VideoFile aVideoFile) {
        return this.Name.compareTo(aVideoFile.Name);
    }
}
