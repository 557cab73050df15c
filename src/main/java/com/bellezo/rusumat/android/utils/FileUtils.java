/*
 * Finds and removes comic files on external storage. Unpacked comics live in rusumat/<id> under
 * the storage root, previews in rusumat/preview/<id>, and downloaded books in
 * Downloads/rusumat/_<id>.epub. Recursive helpers list, measure and delete file trees, and
 * checkFileCRC checks a file against an MD5 digest stored in its own last 16 bytes. Because the
 * preview folder sits inside the comics folder, deleting or measuring the comics folder covers
 * previews too.
 */
package com.bellezo.rusumat.android.utils;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {
    private final static String TAG = FileUtils.class.getSimpleName();

    /**
     * Both paths are fixed when the class loads, from the storage root at that moment.
     */
    public final static String COMICS_FILES_DIRECTORY_PATH =
            String.format("%s/rusumat", Environment.getExternalStorageDirectory().getPath());
    public final static String COMICS_PREVIEW_DIRECTORY_PATH =
            String.format("%s/rusumat/preview", Environment.getExternalStorageDirectory().getPath());

    /**
     * Returns true only for an existing directory with at least one entry; a missing folder or a
     * plain file gives false.
     */
    static public boolean comicsFileUnzipped(Integer comicsId) {
        File file = new File(COMICS_FILES_DIRECTORY_PATH, String.format("%s", comicsId));
        if (file.exists() && file.isDirectory()) {
            return file.listFiles().length != 0;
        }
        return false;
    }

    /**
     * Deletes the downloaded epub, not the unpacked folder that removeComics deletes.
     */
    static public void removeComicsFile(int comicsId) {
        File file = new File(FileUtils.getComicsFilePath(comicsId));
        if (file.exists())
            file.delete();
    }

    /**
     * List all files in pointed directory
     *
     * @param pathName
     * @return List<File>
     */
    public static List<File> listAllFiles(String pathName) {
        List<File> files = new ArrayList<>();
        File file = new File(pathName);
        // Returns only leaf files, flattened from all depths, so an empty folder adds nothing. A
        // path that is not a readable directory, even a missing one, comes back as a one-element
        // list of itself.
        if (file.isDirectory() && file.listFiles() != null) {
            for (File innerFile : file.listFiles()) {
                if (innerFile.isDirectory())
                    files.addAll(listAllFiles(innerFile.getAbsolutePath()));
                else
                    files.add(innerFile);
            }
        } else {
            files.add(file);
        }
        return files;
    }

    static public void deleteDownloadedComics() {
        removeDirectory(new File(COMICS_FILES_DIRECTORY_PATH));
    }

    static public String getComicsFilesDirectoryPath(int comicsId) {
        return String.format("%s/%s", COMICS_FILES_DIRECTORY_PATH, comicsId);
    }

    static public String getComicsPreviewDirectoryPath(int comicsId) {
        return String.format("%s/%s", COMICS_PREVIEW_DIRECTORY_PATH, comicsId);
    }

    public static String getComicsFilePath(int comicsId) {
        return String.format("%s/rusumat/_%s.epub", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), comicsId);
    }

    public static String getComicsFileDownloadDirectoryPath() {
        return String.format("%s/rusumat", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS));
    }

    public static void deleteComicsFileDownloadDirectory() {
        removeDirectory(new File(getComicsFileDownloadDirectoryPath()));
    }

    /**
     * Deletes depth-first, children before the folder, because File.delete fails on a non-empty
     * directory. A plain file is simply deleted and a missing path is ignored.
     */
    public static void removeDirectory(File directory) {
        if (!directory.exists()) {
            return;
        }

        Log.d(TAG, "removeDirectory: " + directory.getName());

        if ((directory.isDirectory()) && (directory.listFiles() != null)) {
            File files[] = directory.listFiles();

            for (File file : files) {
                removeDirectory(file);
            }
        }

        // The delete result is only logged, so the caller never learns of a failure.
        Log.d(TAG, "removeDirectory: " + directory.delete());
    }

    public static void removeComics(Integer comicsId) {
        removeDirectory(new File(getComicsFilesDirectoryPath(comicsId)));
    }

    /**
     * Expects the file's last 16 bytes to be the raw MD5 digest of everything before them, and
     * hashes exactly those leading bytes. Both byte arrays are turned into Strings in the default
     * charset before they are compared. Any I/O or digest error returns false.
     */
    public static boolean checkFileCRC(String filePath) {
        boolean result = false;
        byte[] readBuffer =  new byte[16];
        File file = new File(filePath);
        long msgDueIndex;
        int blockSize;
        int crc32End = 16;
        RandomAccessFile rafile;

        try {
            rafile = new RandomAccessFile(file, "r");
            rafile.seek(file.length() - crc32End);
            rafile.read(readBuffer, 0, 16);
            String fileCRC = new String(readBuffer);

            blockSize = 16;
            readBuffer = new byte[blockSize];
            // For a 100-byte file, 100/16-1 gives 5 full blocks (80 bytes) and 100%16 leaves 4, so
            // bytes 0 to 83 are hashed and bytes 84 to 99 form the trailer. For 96 bytes, 5 blocks
            // and a 0-byte remainder hash bytes 0 to 79.
            msgDueIndex = rafile.length() / blockSize - 1;

            // 128 Bit = 16 Bytes
            // Bytes left over after the full blocks
            blockSize = (int) (rafile.length() % blockSize);
            rafile.close();

            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            BufferedInputStream in = new BufferedInputStream(new FileInputStream(filePath));

            // Read in the MSG
            for (int i =  0; i < msgDueIndex; i++) {
                in.read(readBuffer);
                messageDigest.update(readBuffer, 0, 16);
            }
            // Read the rest bytes to finish the MSG calculation.
            in.read(readBuffer);
            messageDigest.update(readBuffer, 0, blockSize);
            in.close();

            byte[] hash = messageDigest.digest();
            String extractedString = new String(hash);

            if (fileCRC.isEmpty() || extractedString.isEmpty()) {
                result = false;
            } else {
                result = fileCRC.equals(extractedString);
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }


        return result;
    }

    /**
     * Reports whole mebibytes, truncated by integer division, so 1.5 MiB of files reports 1.
     */
    public static long getComicsSize() {
        return getFileSize(new File(COMICS_FILES_DIRECTORY_PATH)) / (1024 * 1024);
    }

    /**
     * Sums file lengths recursively. Any exception, such as listFiles giving null for an
     * unreadable folder, ends that call and keeps the bytes counted so far.
     */
    private static long getFileSize(File file) {
        long sizeInBytes = 0;
        try {
            if (file.isDirectory()) {
                for (File singleFile : file.listFiles()) {
                    sizeInBytes += singleFile.isDirectory() ? getFileSize(singleFile) : singleFile.length();
                }
            } else {
                sizeInBytes += file.length();
            }
        } catch (Exception ex) {

        }
        return sizeInBytes;
    }
}
