/*
 * Process-wide singleton holding the user's sonar and display settings, with their defaults.
 * saveFile writes them to a private app file as one comma-separated line: six 0/1 flags, then
 * sensitivity. readFile parses that line back in the same order. It writes the defaults instead
 * when the file is missing or empty. Several setters are package-private, so only code in this
 * package can change those values.
 */
package com.torsarel.fsep.settings;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class Settings
{
    /**
     * Factor for converting metres to feet, e.g. 10 m × 3.2808 ≈ 32.8 ft.
     */
    public static final Double FeetPerMetre = 3.2808398950131;

    /**
     * Created eagerly when the class loads, so every caller shares this one instance.
     */
    private static final Settings mSettings = new Settings();

    private Boolean Sonar100kHz = true;
    private Boolean DepthMetric = true;
    private Boolean FishOn = true;
    private Boolean AlarmOn = false;
    private Boolean DeveloperModeEnabled = false;
    private Boolean VideoHardwareDecodeEnabled = false;
    private Integer Sensitivity = 0;

    private String filename = "fep_settings.bin";

    public static Settings getInstance()
    {
        return mSettings;
    }

    public boolean isSonar100kHz()
    {
        return Sonar100kHz;
    }

    public int getSonarFrequency()
    {
        // Maps the stored flag to a frequency number: true gives 100 and false gives 280.
        return (Sonar100kHz) ? 100 : 280;
    }

    public boolean isDepthMetric()
    {
        return DepthMetric;
    }

    public boolean isFishOn()
    {
        return FishOn;
    }

    public boolean isAlarmOn()
    {
        return AlarmOn;
    }

    public boolean isDeveloperModeEnabled()
    {
        return DeveloperModeEnabled;
    }

    public boolean isVideoHardwareDecodeEnabled()
    {
        return VideoHardwareDecodeEnabled;
    }

    public Integer getSensitivity()
    {
        return Sensitivity;
    }

    void setSonar100kHz(Boolean val)
    {
        Sonar100kHz = val;
    }

    void setDepthMetric(Boolean val)
    {
        DepthMetric = val;
    }

    public void setFishOn(Boolean val)
    {
        FishOn = val;
    }

    public void setAlarmOn(Boolean val)
    {
        AlarmOn = val;
    }

    void setDeveloperModeEnabled(boolean val)
    {
        DeveloperModeEnabled = val;
    }

    void setVideoHardwareDecodeEnabled(boolean val)
    {
        VideoHardwareDecodeEnabled = val;
    }

    public void setSensitivity( Integer value )
    {
        Sensitivity = value;
    }

    /**
     * With the defaults the line is "1,1,1,0,0,0,0". The field order must match the indices
     * readFile uses.
     */
    public boolean saveFile(Context context)
    {
        String file_data;

        file_data =  "";
        file_data += (isSonar100kHz()) ? "1," : "0,";

        file_data += (isDepthMetric()) ? "1," : "0,";
        file_data += (isFishOn()) ? "1," : "0,";
        file_data += (isAlarmOn()) ? "1," : "0,";
        file_data += (isDeveloperModeEnabled()) ? "1," : "0,";
        file_data += (isVideoHardwareDecodeEnabled()) ? "1," : "0,";
        // Sensitivity is written as a plain integer and may be negative, e.g. -20 ends the line
        // with ",-20".
        file_data += Sensitivity;

        try
        {
            // MODE_PRIVATE replaces any previous file content.
            FileOutputStream fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
            OutputStreamWriter writer = new OutputStreamWriter(fos);
            writer.write(file_data);
            writer.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Until this runs, the in-memory defaults apply. A missing file, or one whose first line is
     * absent, gets the current values written to it.
     */
    public void readFile(Context context)
    {
        if( !isFile(context) )
        {
            saveFile(context);
        }
        else
        {
            try
            {
                FileInputStream fis = context.openFileInput(filename);
                BufferedReader br = new BufferedReader(new InputStreamReader(fis));
                String line = br.readLine();
                if (line == null)
                {
                    br.close();
                    saveFile(context);
                } else
                {
                    String[] parts = line.split(",");
                    // Exactly seven fields are required. Any other count leaves every in-memory
                    // value as it was. A flag field counts as true only when it is exactly "1".
                    if ( parts.length == ( 4 + 3 )  )
                    {
                        setSonar100kHz( (parts[0].equals("1")) ? true : false );
                        setDepthMetric( (parts[1].equals("1")) ? true : false );
                        setFishOn(( parts[2].equals("1")) ? true : false );
                        setAlarmOn(( parts[3].equals("1")) ? true : false );
                        setDeveloperModeEnabled(( parts[4].equals("1")) ? true : false );
                        setVideoHardwareDecodeEnabled(( parts[5].equals("1")) ? true : false );
                        setSensitivity(Integer.parseInt( parts[6] ));
                    }

                    br.close();
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Looks in getFilesDir, the directory that openFileOutput and openFileInput use for this name.
     */
    private Boolean isFile(Context context)
    {
        File file = new File(context.getFilesDir(), filename);
        return file.isFile();
    }
}
