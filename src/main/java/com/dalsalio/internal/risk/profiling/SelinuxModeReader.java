/*
 * Works out the SELinux mode by reading /proc/mounts to find where selinuxfs is mounted, then
 * reading the enforce file under that mount point. When no mount is found, a second file listing
 * is searched to tell an absent SELinux (NONE) from a present but unlocated one (UNKNOWN).
 * IOExceptions from the two listing reads reach getMode and become UNKNOWN, while readEnforceFile
 * handles its own errors and reports UNKNOWN.
 */
package com.dalsalio.internal.risk.profiling;

import app.strings.StringUtil2;

import com.dalsalio.internal.rl.profiling.TdLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;

import javax.annotation.Nullable;

/**
 * Tests whether SELinux is permissive or enforcing.
 */
public class SelinuxModeReader
{
    private static final String MODE_TEXT = StringUtil2.decodeStringSecure("17543");
    private static final String LOG_TAG = TdLogger.buildTag(SelinuxModeReader.class);
    /**
     * The enforce file is expected to hold only a few bytes, so a single read that fills all ten
     * bytes is treated as unreadable content.
     */
    private static final int ENFORCE_BUFFER_SIZE = 10;
    
    private SelinuxModeReader()
    {
    }
    
    /**
     * Gets the SELinux mode of operation.
     *
     * @return the SELinux mode.
     */
    @Nullable
    public static SelinuxMode getMode()
    {
        SelinuxMode selinuxMode;

        try
        {
            final String mountPoint = readMountPoint();
            
            // With no selinuxfs mount line, a selinuxfs entry in the second listing gives UNKNOWN,
            // and its absence gives NONE.
            if (mountPoint == null)
            {
                selinuxMode = (isSelinuxFsMounted()) ? SelinuxMode.UNKNOWN : SelinuxMode.NONE;
            }
            else
            {
                final File enforceFile = new File(mountPoint + "/enforce");
                selinuxMode = readEnforceFile(enforceFile);
                
                if (selinuxMode == SelinuxMode.UNKNOWN)
                {
                    // The enforce file could not be read; assume enforcing if it exists.
                    TdLogger.NoOp.debug(LOG_TAG, StringUtil2.decodeStringSecure("17544"));
                    if (enforceFile.exists())
                    {
                        selinuxMode = SelinuxMode.ENFORCING;
                    }
                }
            }
        }
        catch (IOException e)
        {
            // Raised only by readMountPoint or isSelinuxFsMounted.
            selinuxMode = SelinuxMode.UNKNOWN;
        }
        
        return selinuxMode;
    }
    
    /**
     * Gets the mode of operation from the enforce file.
     *
     * @param enforceFile which to read
     * @return the SELinux mode.
     */
    private static SelinuxMode readEnforceFile(File enforceFile)
    {
        final byte[] enforceBuffer = new byte[ENFORCE_BUFFER_SIZE];

        try (final FileInputStream inputStream = new FileInputStream(enforceFile))
        {
            final int enforceBufferBytes = inputStream.read(enforceBuffer);
		
            // For example, a read of 10 bytes returns UNKNOWN, and getMode then reports ENFORCING
            // if the file exists.
            if (enforceBufferBytes >= ENFORCE_BUFFER_SIZE)
            {
		return SelinuxMode.UNKNOWN;
            }

            final String selinuxEnforceDataStr = new String(Arrays.copyOf(enforceBuffer, enforceBufferBytes));
            // Only content exactly equal to "1" counts as enforcing; any other content, such as
            // "0", is reported as PERMISSIVE.
            if ("1".equalsIgnoreCase(selinuxEnforceDataStr))
            {
                return SelinuxMode.ENFORCING;
            }
            
            return SelinuxMode.PERMISSIVE;
        }
        catch (IOException eIO)
        {
            TdLogger.NoOp.debugFormatted(LOG_TAG, StringUtil2.decodeStringSecure("17545"), eIO.toString());
        }
        catch (SecurityException se)
        {
            TdLogger.NoOp.debug(LOG_TAG, se.toString());
        }
        
        // Reached only after an IOException or SecurityException was caught above.
        return SelinuxMode.UNKNOWN;
    }
    
    /**
     * Reads the SELinux mount point.
     * 
     * @return the mount point.
     * @throws IOException
     */
    @Nullable
    private static String readMountPoint() throws IOException
    {
        try (final FileInputStream inputStream = new FileInputStream("/proc/mounts"))
        {
            final BufferedReader mountsReader = new BufferedReader(new InputStreamReader(inputStream));

            String line;
            while ((line = mountsReader.readLine()) != null)
            {
                final String[] pathParts = line.split(StringUtil2.decodeStringSecure("17546"));

                // Field 1 is taken as the mount point and field 2 as the filesystem type; lines
                // with fewer than three fields are skipped, and the first selinuxfs line wins.
                if ((pathParts.length >= 3) && ("selinuxfs".equals(pathParts[2])))
                {
                    return pathParts[1];
                }
            }
        }
        catch (SecurityException se)
        {
            // Access to the mounts file was denied.
            TdLogger.NoOp.debug(LOG_TAG, se.toString());
        }

        // Null when no line matches or access is denied; an IOException instead propagates to
        // getMode.
        return null;
    }
    
    /**
     * @return whether SELinux is mounted.
     * @throws IOException
     */
    private static boolean isSelinuxFsMounted() throws IOException
    {
        try (FileInputStream fis = new FileInputStream(StringUtil2.decodeStringSecure("17547")))
        {
            final BufferedReader filesystemsReader = new BufferedReader(new InputStreamReader(fis));

            String line;
            while ((line = filesystemsReader.readLine()) != null)
            {
                // A substring match, so any line that mentions selinuxfs anywhere counts.
                if (line.contains("selinuxfs"))
                {
                    return true;
                }
            }
        }
        catch (SecurityException se)
        {
            TdLogger.NoOp.debug(LOG_TAG, se.toString());
        }

        return false;
    }
}
