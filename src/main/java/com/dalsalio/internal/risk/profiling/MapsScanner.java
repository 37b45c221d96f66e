package com.dalsalio.internal.risk.profiling;

import app.strings.StringUtil2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import javax.annotation.Nonnull;

public class MapsScanner
{
    private static final int NEWLINE_CHAR = 10;
    private static final int SPACE_CHAR = 32;
    private static final int X_CHAR = 120;
    private static final int ZERO_CHAR = 48;

    private static final int REFILL_THRESHOLD = 1024;
    private static final int BUFFER_SIZE = 8192;

    private MapsScanner() 
    {
    }

    /**
     * Scans the memory map of this process and counts the executable modules it lists.
     * @return the module counts and sizes, and whether the SDK's own JNI library was found
     */
    public static ProcessMaps.Summary scanMaps()
    {
        int numSystemModules = 0;
        int totalSystemSize = 0;
        int numOtherModules = 0;
        int totalOtherSize = 0;
        boolean agentPresent = false;
        FileReader mapsFileReader = null;

        int bufLen = 0;
        int bufferPos = 0;
        int startOfLine = 0;
        boolean skipLine = false;
        // Compared with endsWith against the full module path further down.
        final String agentJniLibName = StringUtil2.decodeStringSecure("16370").concat("TMXProfiling-RL-6.3-82-jni").concat(StringUtil2.decodeStringSecure("16371"));
        char[] buffer = new char[BUFFER_SIZE];

        String mapsFileName = StringUtil2.decodeStringSecure("16372");
        mapsFileName = "/proc/" + android.os.Process.myPid() + mapsFileName;
        try
        {
            mapsFileReader = new FileReader(mapsFileName);
        }
        catch (FileNotFoundException e)
        {
            // If the maps file cannot be opened, every count is -1 and the agent is reported
            // absent.
            return new ProcessMaps.Summary(-1, -1, -1, -1, false);
        }

        try
        {
            // After the reader is dropped, the loop keeps consuming the buffered lines. It ends
            // when no buffered data remains, or when an index runs past the array end, which the
            // catch below treats as the end of data.
            while (mapsFileReader != null || bufLen >= 0)
            {

                if (skipLine)
                {
                    // Skip until the beginning of the next line.
                    while (buffer[bufferPos++] != NEWLINE_CHAR)
                    {
                    }
                }

                // Adjust how much of our buffer we have used up.
                bufLen -= bufferPos - startOfLine;
                startOfLine = bufferPos;

                // If we aren't completely full, fill up again.

                while (mapsFileReader != null && bufLen < REFILL_THRESHOLD)
                {
                    int loaded = readChunk(buffer, startOfLine, bufLen, mapsFileReader);
                    if (loaded < 0)
                    {
                        // The reader has been closed; no more data will follow.
                        mapsFileReader = null;
                    }
                    else
                    {
                        bufLen += loaded;
                    }

                    // readChunk has moved the kept data to index 0.
                    startOfLine = 0;
                }

                if (bufLen <= 0)
                {
                    break;
                }

                // Skip the address column.
                bufferPos = skipToSpace(buffer, startOfLine);
                // Scan the permissions column for the executable flag.
                boolean isLoadableExecutable = false;
                boolean scanning = true;
                while (scanning)
                {
                    switch (buffer[bufferPos])
                    {
                        case X_CHAR:
                        {
                            isLoadableExecutable = true;
                            break;
                        }
                    }
                    // The loop also consumes the space after the permissions, leaving bufferPos at
                    // the offset column.
                    scanning = buffer[bufferPos++] != SPACE_CHAR;
                }

                // Things we care about are on the same line.
                if (isLoadableExecutable)
                {
                    // Skip the offset and device columns.
                    bufferPos = skipToSpace(buffer, bufferPos);
                    bufferPos = skipToSpace(buffer, bufferPos);
                    // An entry whose next column is the single character 0 followed by a space is
                    // treated as plain anonymous.
                    final boolean plainAnonymous = buffer[bufferPos] == ZERO_CHAR && buffer[bufferPos + 1] == SPACE_CHAR;
                    // Plain anonymous entries are ignored.
                    if (!plainAnonymous)
                    {
                        // Skips that column and the padding spaces before the module name.
                        bufferPos = skipToSpace(buffer, bufferPos);
                        while (buffer[bufferPos] == SPACE_CHAR)
                        {
                            bufferPos++;
                        }

                        int nameStart = bufferPos;
                        while (buffer[bufferPos] != NEWLINE_CHAR)
                        {
                            bufferPos++;
                        }
                        // nameStart is reused as the name length. For example, a name starting at
                        // 100 with its newline at 130 gives length 30, read from index 100.
                        nameStart = bufferPos - nameStart;

                        final String moduleName = new String(buffer, bufferPos - nameStart, nameStart);
                        // Steps past the newline so the next iteration starts on the next line.
                        bufferPos++;

                        // Order matters: a path under /system or matching the second prefix is
                        // counted there, even if it ends with the JNI library name.
                        if (moduleName.startsWith("/system"))
                        {
                            // Modules under /system are counted with their size.
                            ++numSystemModules;
                            File systemModle = new File(moduleName);
                            // File.length gives 0 for a file that is missing or cannot be read, so
                            // such a module adds nothing to the size.
                            totalSystemSize += systemModle.length();
                        }
                        else if (moduleName.startsWith(StringUtil2.decodeStringSecure("16373")))
                        {
                            // Counted as other module, without its size.
                            ++numOtherModules;
                        }
                        else if (moduleName.endsWith(agentJniLibName))
                        {
                            // The SDK's own JNI library.
                            agentPresent = true;
                        }
                        else
                        {
                            // Other, non-filtered module.
                            ++numOtherModules;
                            File otherMmodule = new File(moduleName);
                            totalOtherSize += otherMmodule.length();
                        }

                        skipLine = false; // Already at the start of the next line, so don't skip.
                        continue;
                    }
                }

                // Non-executable and plain anonymous lines reach here, and the rest of the line is
                // skipped.
                skipLine = true; // Will skip the rest of the line.

            }
        }
        catch (ArrayIndexOutOfBoundsException e)
        {
            // Reached the end of the buffered data; keep what has been counted so far.
        }
        catch (SecurityException e)
        {
            // Access to a module was denied; keep what has been counted so far.
        }

        return new ProcessMaps.Summary(numSystemModules, totalSystemSize, numOtherModules, totalOtherSize, agentPresent);
    }

    /**
     * Returns the position just after the first space at or after bufferPos. If no space comes
     * before the array end, this throws ArrayIndexOutOfBoundsException, which scanMaps catches.
     */
    private static int skipToSpace(char[] buffer, int bufferPos)
    {
        while (buffer[bufferPos++] != SPACE_CHAR)
        {
        }
        return bufferPos;
    }

    /**
     * Clean up the buffer, pulling from start to start + length to the front and refilling.
     * @param buffer
     *            The buffer to refilled. Must not be null.
     * @param start
     *            The start of the data that should be kept.
     * @param length
     *            The amount of data to keep.
     * @param reader
     *            The FileReader to refill with. Must not be null.
     * @return
     *         The number of characters that were read. -1 once the end of the file is reached or reading fails.
     */
    private static int readChunk(@Nonnull char[] buffer, int start, int length, @Nonnull FileReader reader)
    {
        if (start > 0)
        {
            // arraycopy handles the overlapping source and target ranges. When start is 0, the
            // data is already at the front.
            System.arraycopy(buffer, start, buffer, 0, length);
        }
        final int BufferLeft = buffer.length - length;
        int loaded = 0;
        try
        {
            loaded = reader.read(buffer, length, BufferLeft);
            // Zero or -1 both end reading, and the reader is closed here, so the caller must stop
            // using it once -1 is returned.
            if (loaded <= 0)
            {
                // Close the file and finish.
                reader.close();
                loaded = -1;
            }
        }
        catch (IOException e)
        {
            // Reading or closing failed; treat as end of data.
            loaded = -1;
        }

        return loaded;
    }
}
