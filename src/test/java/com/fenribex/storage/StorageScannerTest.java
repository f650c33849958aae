/*
 * Tests the two private static readers of StorageScanner by writing a temporary file and calling
 * them through reflection with its path. readMountsFile turns mounts lines into Mount objects and
 * readVoldFile turns vold dev_mount lines into VoldMountPoint objects; both return null for a path
 * that does not exist. Each test flattens the results to strings so a single list comparison
 * checks the order, the dropped lines and the kept values.
 */
package com.fenribex.storage;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** StorageScanner reading a mounts file and a vold file (the scans before Android 4.4 rest on them). */
@RunWith(RobolectricTestRunner.class)
public class StorageScannerTest {

	@Test
	public void mountsLinesBecomeMountsOnceOrNoListForNoFileAndOnlyReadWriteCardFilesystemsAreCards() throws Exception {
		// Of these ten lines only four survive: the repeated first line is kept once, and the
		// asec, tmpfs, three-field and /media lines are dropped.
		List<?> mounts = read("readMountsFile",
				"/dev/block/vold/179:65 /mnt/media_rw/sdcard1 vfat rw,dirsync,nosuid 0 0",
				"/dev/block/vold/179:65 /mnt/media_rw/sdcard1 vfat rw,dirsync,nosuid 0 0",
				"/dev/fuse /storage/sdcard1 fuse ro,nosuid 0 0",
				"/dev/block/vold/179:97 /mnt/ext_sd vfat rw,errors=remount-ro 0 0",
				"/dev/block/vold/179:98 /mnt/usb vfat ro 0 0",
				"/dev/block/vold/1:1 /mnt/secure/asec vfat rw 0 0",
				"/dev/block/dm-0 /mnt/asec/app ext4 ro 0 0",
				"tmpfs /mnt tmpfs rw 0 0",
				"/dev/sda1 /mnt/short vfat",
				"/dev/sda2 /media/disk ext4 rw 0 0");
		// A missing file yields null rather than an empty list.
		assertNull(call("readMountsFile", "/nonexistent/mounts"));
		List<String> seen = new ArrayList<String>();
		for (Object o : mounts) {
			Mount m = (Mount) o;
			// Device, path and card check joined into one string, so one equality covers all three
			// per mount.
			seen.add(m.getDevice() + " " + m.getPath() + " " + m.checkCommonSdCardAttributes());
		}
		// Only read-write vfat lines count as cards; ext_sd passes even though its options include
		// errors=remount-ro, so "ro" inside another option is not read as read-only.
		assertEquals(asList("/dev/block/vold/179:65 /mnt/media_rw/sdcard1 true", "/dev/fuse /storage/sdcard1 false",
				"/dev/block/vold/179:97 /mnt/ext_sd true", "/dev/block/vold/179:98 /mnt/usb false"), seen);
	}

	@Test
	public void voldDevMountLinesGiveTheirMountPointsOnceWithoutUsbOrShortLinesOrNoListForNoFile() throws Exception {
		// The comment line is skipped, the ":5" partition suffix is cut from sdcard2, the "again"
		// line repeats that path and is dropped, the usb line is left out, and the four-field line
		// is too short.
		List<?> points = read("readVoldFile",
				"# dev_mount <label> <mount_point[:part]> <part> <sysfs_path>",
				"dev_mount sdcard /mnt/sdcard auto /devices/platform/msm_sdcc.2/mmc_host",
				"dev_mount sdcard2 /mnt/sdcard2:5 auto /devices/platform/msm_sdcc.1/mmc_host",
				"dev_mount again /mnt/sdcard2 auto /devices/platform/msm_sdcc.3/mmc_host",
				"dev_mount usb /mnt/usbdisk auto /devices/platform/usb",
				"dev_mount short /mnt/short auto");
		assertNull(call("readVoldFile", "/nonexistent/vold.fstab"));
		List<String> seen = new ArrayList<String>();
		for (Object o : points) {
			seen.add(((VoldMountPoint) o).getPath());
		}
		assertEquals(asList("/mnt/sdcard", "/mnt/sdcard2"), seen);
	}

	private static List<?> read(String reader, String... lines) throws Exception {
		// Lines are joined with newlines plus a final one, so the last line ends the way the
		// others do; the file is named after the reader.
		File file = RuntimeEnvironment.getTempDirectory().createFile(reader, String.join("\n", lines) + "\n").toFile();
		return call(reader, file.getPath());
	}

	private static List<?> call(String reader, String path) throws Exception {
		Method m = StorageScanner.class.getDeclaredMethod(reader, String.class);
		m.setAccessible(true);
		// Both readers are static, so invoke gets a null target.
		return (List<?>) m.invoke(null, path);
	}
}
