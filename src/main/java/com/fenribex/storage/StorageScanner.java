/*
 * Builds the list of StorageVolume entries for the device's external storage. listAvailableStorage
 * first adds the primary external directory, but only when it is mounted. On KitKat and later it
 * maps each secondary app files directory from ContextCompat.getExternalFilesDirs to a mount root,
 * using environment variables or /proc/mounts. On older releases it tries environment variables,
 * then /proc/mounts entries, then vold.conf, and skips directories already added by comparing
 * directory hashes. The sd-card flag comes from matching the lowercased path against a fixed set
 * of paths.
 */
package com.fenribex.storage;

import android.os.Build;
import android.os.Environment;
import android.support.v4.content.ContextCompat;

import com.fenribex.MainApplication;
import com.fenribex.util.Logger;
import com.fenribex.util.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.Set;

/**
 * Storage scanner scans all available storages on device. It looks for {@code /proc/mounts}
 * contents. It's not 100 percent accurate and it might miss something.
 *
 */
public class StorageScanner {

    /**
     * Known removable-card mount roots, all lowercase. possibleSdCard matches a whole path only,
     * so "/storage/sdcard1" gives true but "/storage/sdcard1/Android" gives false.
     */
    private static final Set<String> possibleSdCardPaths = new HashSet<String>();
    static {
        possibleSdCardPaths.add("/emmc");
        possibleSdCardPaths.add("/fat");
        possibleSdCardPaths.add("/localdisk");
        possibleSdCardPaths.add("/hwuserdata");
        possibleSdCardPaths.add("/removable/sd");
        possibleSdCardPaths.add("/removable/microsd");
        possibleSdCardPaths.add("/sdcard/sd");
        possibleSdCardPaths.add("/mnt/emmc");
        possibleSdCardPaths.add("/mnt/flash");
        possibleSdCardPaths.add("/mnt/nand");
        possibleSdCardPaths.add("/mnt/sdcard2");
        possibleSdCardPaths.add("/mnt/sdcard-ext");
        possibleSdCardPaths.add("/mnt/ext_card");
        possibleSdCardPaths.add("/mnt/ext_sdcard");
        possibleSdCardPaths.add("/mnt/extern_sd");
        possibleSdCardPaths.add("/mnt/external_sd");
        possibleSdCardPaths.add("/mnt/external_sdcard");
        possibleSdCardPaths.add("/mnt/external1");
        possibleSdCardPaths.add("/mnt/ext_sd");
        possibleSdCardPaths.add("/mnt/extsd");
        possibleSdCardPaths.add("/mnt/extsdcard");
        possibleSdCardPaths.add("/mnt/sdcard/_externalsd");
        possibleSdCardPaths.add("/mnt/sdcard/ext_sd");
        possibleSdCardPaths.add("/mnt/sdcard/external_sd");
        possibleSdCardPaths.add("/mnt/sdcard/external_sdcard");
        possibleSdCardPaths.add("/mnt/sdcard/sdcard");
        possibleSdCardPaths.add("/mnt/sdcard/sdcard1");
        possibleSdCardPaths.add("/mnt/sdcard/sdcard2");
        possibleSdCardPaths.add("/mnt/sdcard/removable_sdcard");
        possibleSdCardPaths.add("/mnt/sdcard/bpemmctest");
        possibleSdCardPaths.add("/mnt/sdcard/tflash");
        possibleSdCardPaths.add("/mnt/sdcard/extstorages/sdcard");
        possibleSdCardPaths.add("/mnt/removable/microsd");
        possibleSdCardPaths.add("/mnt/media_rw/sdcard1");
        possibleSdCardPaths.add("/storage/sdcard1");
        possibleSdCardPaths.add("/storage/ext_sd");
        possibleSdCardPaths.add("/storage/extsdcard");
        possibleSdCardPaths.add("/storage/external_sd");
        possibleSdCardPaths.add("/storage/sdcard0/external_sdcard");
        possibleSdCardPaths.add("/storage/removable/sdcard1");
        possibleSdCardPaths.add("/data/sdext");
        possibleSdCardPaths.add("/data/sdext2");
        possibleSdCardPaths.add("/data/sdext3");
        possibleSdCardPaths.add("/data/sdext4");
    }

    /**
     * Package-private, so other code in com.fenribex.storage can read it. Entries are lowercase
     * file system type names.
     */
    static final Set<String> fileSystemTypes = new HashSet<String>();
    static {
        fileSystemTypes.add("vfat");
        fileSystemTypes.add("ntfs");
        fileSystemTypes.add("exfat");
        fileSystemTypes.add("fat32");
        fileSystemTypes.add("ext3");
        fileSystemTypes.add("ext4");
    }

    /**
     * Passes the same path for both string arguments, with id 0. The sd-card flag is true only if
     * the exact path is in possibleSdCardPaths.
     */
    private static void addPrimaryExtStorage(String path, List<StorageVolume> list) {
        StorageVolume volume = new StorageVolume(0,
                path, path);
        volume.setSdCard(possibleSdCard(path));
        list.add(volume);
        Logger.i("storage_scanner", "Added storage: " + volume);
    }

    /**
     * Finds the mount root that holds filesDir, trying each source in order until one succeeds:
     * SECONDARY_STORAGE prefixes, EXTERNAL_SDCARD_STORAGE prefixes, /proc/mounts paths, then
     * /proc/mounts device fields against the canonical path. For example, filesDir
     * "/storage/sdcard1/Android/data/pkg" with SECONDARY_STORAGE "/storage/sdcard1" gives mount
     * "/storage/sdcard1" and sdCard true.
     */
    private static void addSecondaryFilesDirStorage(String filesDir, List<StorageVolume> list) {
        String filesDirMount = null;
        List<String> envs = Utils.getEnvVar("SECONDARY_STORAGE");
        // There is no break here, so when several values are prefixes of filesDir the last one in
        // the list wins.
        for (String env : envs) {
            if (filesDir.startsWith(env)) {
                Logger.i("storage_scanner", "Using SECONDARY_STORAGE var");
                filesDirMount = env;
            }
        }
        if (filesDirMount == null) {
            envs = Utils.getEnvVar("EXTERNAL_SDCARD_STORAGE");
            for (String env : envs) {
                if (filesDir.startsWith(env)) {
                    Logger.i("storage_scanner", "Using EXTERNAL_SDCARD_STORAGE var");
                    filesDirMount = env;
                }
            }
        }
        if (filesDirMount == null) {
            Logger.i("storage_scanner", "Using /proc/mounts");
            List<Mount> mounts = readMountsFile("/proc/mounts");
            if (mounts != null) {
                // Unlike the environment loops, this takes the first matching mount in file order.
                for (Mount mount : mounts) {
                    if (filesDir.startsWith(mount.getPath())) {
                        filesDirMount = mount.getPath();
                        Logger.i("storage_scanner", "Found by path: " + mount.getPath());
                        break;
                    }
                }

                // getCanonicalPath resolves symlinks. This lets a files dir reached through a link
                // match a mount whose device field is a prefix of the real path. An IOException
                // only logs and leaves the mount unresolved.
                if (filesDirMount == null) {
                    try {
                        String canonicalFilesDir = new File(filesDir).getCanonicalPath();
                        for (Mount mount : mounts) {
                            if (canonicalFilesDir.startsWith(mount.getDevice())) {
                                filesDirMount = mount.getPath();
                                Logger.i("storage_scanner", "Found by device: " + mount.getPath());
                                break;
                            }
                        }
                    } catch (IOException e) {
                        Logger.e("storage_scanner", e.getMessage(), e);
                    }
                }
            }
        }
        String mount;
        boolean sdCard;
        // If no source matched, filesDir itself becomes the mount and the volume is never flagged
        // as an sd card.
        if (filesDirMount != null) {
            mount = filesDirMount;
            sdCard = possibleSdCard(filesDirMount);
        } else {
            mount = filesDir;
            sdCard = false;
        }
        StorageVolume volume = new StorageVolume(1,
                mount, filesDir);
        volume.setSdCard(sdCard);
        list.add(volume);
        Logger.i("storage_scanner", "Added storage: " + volume);
    }

    /**
     * Each path must equal a /proc/mounts path exactly, so a null mounts list adds nothing and
     * returns false. It adds at most one volume: the first matching mount whose directory hash is
     * new. If isSdCard is true, that volume is flagged as an sd card whatever its path.
     */
    private static boolean detectByEnv(List<String> paths, boolean isSdCard, Set<Integer> hashes,
            List<Mount> mounts, List<StorageVolume> list) {
        for (String path : paths) {
            Mount mount = findMount(mounts, path, false);
            if (mount != null) {
                int hash = genHashCode(new File(mount.getPath()));
                if (!hashes.contains(hash)) {
                    hashes.add(hash);

                    StorageVolume volume = new StorageVolume(
                            1, mount.getPath(),
                            mount.getPath());
                    volume.setSdCard(isSdCard || possibleSdCard(mount.getPath()));
                    list.add(volume);
                    Logger.i("storage_scanner", "Added storage: " + volume);
                    // If one of them works - no need to check others
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Adds at most one volume: the first mount that passes checkCommonSdCardAttributes and has a
     * new directory hash. It returns false if mounts is null or nothing qualifies.
     */
    private static boolean detectByMounts(List<Mount> mounts, Set<Integer> hashes,
            List<StorageVolume> list) {
        if (mounts != null) {
            for (Mount mount : mounts) {
                if (mount.checkCommonSdCardAttributes()) {
                    int hash = genHashCode(new File(mount.getPath()));
                    if (!hashes.contains(hash)) {
                        hashes.add(hash);

                        StorageVolume volume = new StorageVolume(
                                1,
                                mount.getPath(), mount.getPath());
                        volume.setSdCard(possibleSdCard(mount.getPath()));
                        list.add(volume);
                        Logger.i("storage_scanner", "Added storage: " + volume);
                        // If one of them works - no need to check others
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Unlike the other two detectors, this adds every vold mount point whose hash is new, with no
     * early return. Duplicates within the vold list are also filtered by the shared hash set.
     */
    private static void detectByVoldMountPoints(List<VoldMountPoint> mountPoints,
            Set<Integer> hashes, List<StorageVolume> list) {
        if (mountPoints != null) {
            for (VoldMountPoint voldMountPoint : mountPoints) {
                int hash = genHashCode(new File(voldMountPoint.getPath()));
                if (!hashes.contains(hash)) {
                    hashes.add(hash);

                    StorageVolume volume = new StorageVolume(
                            1, voldMountPoint.getPath(),
                            voldMountPoint.getPath());
                    volume.setSdCard(possibleSdCard(voldMountPoint.getPath()));
                    list.add(volume);
                    Logger.i("storage_scanner", "Added storage: " + volume);
                }
            }
        }
    }

    /**
     * With startsWith true, a mount matches when it is a prefix of path; with false, the two must
     * be equal. Either way it returns the first match in list order, or null.
     */
    private static Mount findMount(List<Mount> mounts, String path, boolean startsWith) {
        if (mounts != null) {
            for (Mount mount : mounts) {
                if ((startsWith && path.startsWith(mount.getPath()))
                        || (!startsWith && path.equals(mount.getPath()))) {
                    return mount;
                }
            }
        }
        return null;
    }

    /**
     * Sums the path-based File.hashCode of the directory and each direct child. For a directory
     * with children a and b, the result is h(dir)+h(a)+h(b). Overflow wraps silently.
     */
    private static int genHashCode(File f) {
        File[] files = f.listFiles();
        int hash = f.hashCode();
        // listFiles returns null for a non-directory or on an I/O error, leaving only the
        // directory's own hash.
        if (files != null) {
            for (File file : files) {
                hash += file.hashCode();
            }
        }
        return hash;
    }

    /**
     * Lists all available storages on device
     *
     * @return List of {@link StorageVolume} available on device
     */
    public static List<StorageVolume> listAvailableStorage() {
        Logger.i("storage_scanner", "Scanning storage");

        List<StorageVolume> ret = new ArrayList<StorageVolume>();

        // Add primary external
        File externalDir = Environment.getExternalStorageDirectory();
        if (externalDir == null) {
            Logger.i("storage_scanner", "Primary external not present");
        } else {
            String externalDirPath = externalDir.getAbsolutePath();
            // Only MEDIA_MOUNTED counts. A read-only or removed primary storage is logged and left
            // out.
            if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                Logger.i("storage_scanner", "Primary external storage not mounted: "
                        + externalDirPath);
            } else {
                Logger.i("storage_scanner", "Primary external storage mounted: " + externalDirPath);
                addPrimaryExtStorage(externalDirPath, ret);
            }
        }

        // Find all secondary external storages
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Index 0 is the primary storage and is only logged. Entries can be null when a
            // storage is unavailable, so each one is checked.
            File[] filesDirs = ContextCompat.getExternalFilesDirs(MainApplication.getContext(),
                    null);
            if (filesDirs.length > 0) {
                File filesDir = filesDirs[0];
                if (filesDir != null) {
                    Logger.i("storage_scanner",
                            "Primary external storage files dir: " + filesDir.getAbsolutePath());
                }
            }
            if (filesDirs.length > 1) {
                Logger.i("storage_scanner",
                        "Multiple external storage: " + filesDirs.length);

                for (int i = 1; i < filesDirs.length; i++) {
                    File filesDir = filesDirs[i];
                    if (filesDir != null) {
                        String filesDirMount = filesDir.getAbsolutePath();
                        // getExternalFilesDirs returns .../Android/data/<package>/files, so the
                        // parent is the package directory. The parent is used only when it can be
                        // written to.
                        File pkgDir = filesDir.getParentFile();
                        if (pkgDir != null && pkgDir.canWrite()) {
                            // Prefer the parent dir when it is writable
                            filesDirMount = pkgDir.getAbsolutePath();
                        }
                        Logger.i("storage_scanner", "Secondary external storage files dir: "
                                + filesDirMount);
                        addSecondaryFilesDirStorage(filesDirMount, ret);
                    }
                }
                // Returns early with the secondary volumes. On KitKat and later with a single
                // entry, control falls through to the final return with only the primary volume.
                return ret;
            }
        } else {
            // Android < 4.4
            // Log EXTERNAL_STORAGE env
            List<String> envs = Utils.getEnvVar("EXTERNAL_STORAGE");
            // The variable is logged only when it has exactly one value.
            if (envs.size() == 1) {
                Logger.i("storage_scanner", "EXTERNAL_STORAGE: " + envs.get(0));
            }

            // Shared by all three detectors below, so a directory one of them added is not added
            // again by a later one.
            Set<Integer> hashes = new HashSet<Integer>();
            List<Mount> mounts = readMountsFile("/proc/mounts");
            boolean detected = false;
            // If SECONDARY_STORAGE is available, use only it
            envs = Utils.getEnvVar("SECONDARY_STORAGE");
            // Paths from EXTERNAL_SDCARD_STORAGE are always flagged as sd cards. Paths from
            // SECONDARY_STORAGE are flagged only if they are in possibleSdCardPaths.
            if (envs.isEmpty()) {
                List<String> sdCardEnvs = Utils.getEnvVar("EXTERNAL_SDCARD_STORAGE");
                Logger.i("storage_scanner", "Using EXTERNAL_SDCARD_STORAGE: " + sdCardEnvs);
                detected = StorageScanner.detectByEnv(sdCardEnvs, true, hashes, mounts, ret);
            } else {
                Logger.i("storage_scanner", "Using SECONDARY_STORAGE: " + envs);
                detected = StorageScanner.detectByEnv(envs, false, hashes, mounts, ret);
            }
            if (!detected) {
                detected = StorageScanner.detectByMounts(mounts, hashes, ret);
            }
            // vold.conf is read only when neither the environment variables nor the mount table
            // added a volume.
            if (!detected) {
                List<VoldMountPoint> voldMountPoints = readVoldFile("/system/etc/vold.conf");
                Logger.i("storage_scanner", "Using vold.conf: " + envs);
                StorageScanner.detectByVoldMountPoints(voldMountPoints, hashes, ret);
            }
        }

        return ret;
    }

    private static boolean possibleSdCard(String path) {
        // The path is lowercased so that mixed-case variants match the lowercase entries, for
        // example "/mnt/External_SD" matches "/mnt/external_sd".
        String pathLowerCase = path.toLowerCase(Locale.getDefault());
        if (possibleSdCardPaths.contains(pathLowerCase)) {
            return true;
        }
        return false;
    }

    /**
     * Returns null when the file cannot be read, and an empty or partial list if opening it fails
     * later. Callers check for null before iterating.
     */
    private static List<Mount> readMountsFile(String path) {
        File mounts = new File(path);
        if (!mounts.canRead()) {
            return null;
        }
        List<Mount> ret = new ArrayList<Mount>();

        Scanner scanner = null;
        try {
            scanner = new Scanner(mounts);
            while (scanner.hasNextLine()) {
                String mount = scanner.nextLine().trim();
                // These are substring tests on the whole line. A line is kept if it mentions vfat,
                // fuse or /mnt anywhere and none of the excluded paths or pseudo file systems. So
                // "/data" appearing anywhere in a line drops it.
                if (Utils.containsAny(mount, "vfat", "fuse", "/mnt")
                        && !Utils.containsAny(mount, "/mnt/secure", "/mnt/asec", "/mnt/obb",
                        "/dev/mapper", "/system", "/data", "/cache")
                        && !Utils.containsAny(mount, "rootfs", "sysfs", "tmpfs", "debugfs",
                        "selinuxfs")
                        ) {
                    // The fields are device, mount path, type and options. For example,
                    // "/dev/block/vold/179:1 /mnt/sdcard vfat rw,dirsync 0 0" gives path
                    // "/mnt/sdcard", type "vfat" and read-only false, because "ro" must be a whole
                    // comma-separated option. Lines with fewer than four fields are skipped.
                    String parts[] = mount.split("\\s+");
                    if (parts.length >= 4) {
                        Mount mountPoint = new Mount(parts[0], parts[1], parts[2],
                                Arrays.asList(parts[3].split(",")).contains("ro"));
                        // The duplicate check uses Mount's equals, so whether two lines count as
                        // the same depends on that implementation.
                        if (!ret.contains(mountPoint)) {
                            ret.add(mountPoint);
                        }
                    }
                }
            }
        } catch (FileNotFoundException e) {
            Logger.e("storage_scanner", "Cannot read mounts file", e);
        } finally {
            if (scanner != null) {
                scanner.close();
            }
        }

        return ret;
    }

    /**
     * Returns null when the file cannot be read. Only lines starting with "dev_mount" and having
     * at least five whitespace-separated fields produce entries.
     */
    private static List<VoldMountPoint> readVoldFile(String path) {
        File mounts = new File(path);
        if (!mounts.canRead()) {
            return null;
        }
        List<VoldMountPoint> ret = new ArrayList<VoldMountPoint>();

        Scanner scanner = null;
        try {
            scanner = new Scanner(mounts);
            while (scanner.hasNextLine()) {
                String vold = scanner.nextLine().trim();
                if (vold.startsWith("dev_mount")) {
                    String parts[] = vold.split("\\s+");
                    if (parts.length >= 5) {
                        // The third field is the mount path. Anything from its first colon is
                        // dropped, so "/mnt/ext:opt" becomes "/mnt/ext".
                        String mountPath = parts[2];
                        if (mountPath.contains(":")) {
                            mountPath = mountPath.substring(0, mountPath.indexOf(":"));
                        }
                        // Any path containing "usb" is skipped. The entry keeps the second field
                        // together with the trimmed path.
                        if (!mountPath.contains("usb")) {
                            VoldMountPoint mountPoint = new VoldMountPoint(parts[1], mountPath);
                            if (!ret.contains(mountPoint)) {
                                ret.add(mountPoint);
                            }
                        }
                    }
                }
            }
        } catch (FileNotFoundException e) {
            // On failure, the list gathered so far, possibly empty, is still returned instead of
            // null.
            Logger.e("storage_scanner", "Cannot read vold file");
        } finally {
            if (scanner != null) {
                scanner.close();
            }
        }

        return ret;
    }
}
