/*
 * Gives files and directories a shared owner, group and group access, using a user and a group
 * named in system properties. The single instance, reached through get(), resolves each name
 * through the default file system's principal lookup and caches the result. applyShareSettings
 * then sets the group and owner that were resolved and widens the POSIX permissions. A missing
 * property or a failed lookup only logs a warning, so the remaining settings still apply.
 */
package de.dfki.commons.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.attribute.GroupPrincipal;
import java.nio.file.attribute.PosixFileAttributeView;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.UserPrincipal;
import java.nio.file.attribute.UserPrincipalLookupService;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SharedVolume {

	private static final Logger logger = LoggerFactory.getLogger(SharedVolume.class);

	public static final String USERNAME_ENV = "shared-volume.username";
	public static final String GROUPNAME_ENV = "shared-volume.groupname";

	private static final SharedVolume INSTANCE = new SharedVolume();

	private UserPrincipal shareUser;

	/**
	 * Set before the lookup, so later calls return null without retrying when the property was
	 * absent or the lookup failed.
	 */
	private boolean checkedUser = false;

	private GroupPrincipal shareGroup;

	private boolean checkedGroup = false;

	public static SharedVolume get() {
		return INSTANCE;
	}

	protected SharedVolume() {
	}

	public boolean isCheckedUser() {
		return checkedUser;
	}

	public boolean isCheckedGroup() {
		return checkedGroup;
	}

	public UserPrincipal getShareUser() {

		if (shareUser != null)
			return shareUser;

		// lookup is attempted only once
		if (shareUser == null && isCheckedUser())
			return null;

		checkedUser = true;

		// Read with System.getProperty, so it is set as a JVM system property, for example with
		// -Dshared-volume.username=...
		String username = System.getProperty(USERNAME_ENV);
		if (username == null) {
			logger.warn("No shared volume username set in properties ({}). Will not try to set owner.", USERNAME_ENV);
			return null;
		}

		UserPrincipalLookupService lookupService = FileSystems.getDefault().getUserPrincipalLookupService();
		try {
			shareUser = lookupService.lookupPrincipalByName(username);
		}
		catch (IOException e) {
			logger.warn("Shared volume username {} not found", username);
		}

		return shareUser;
	}

	public GroupPrincipal getShareGroup() {

		if (shareGroup != null)
			return shareGroup;

		// lookup is attempted only once
		if (shareGroup == null && isCheckedGroup())
			return null;

		checkedGroup = true;

		String groupname = System.getProperty(GROUPNAME_ENV);
		if (groupname == null) {
			logger.warn("No shared volume group name set in properties ({}). Will not try to set file group.",
					GROUPNAME_ENV);
			return null;
		}

		UserPrincipalLookupService lookupService = FileSystems.getDefault().getUserPrincipalLookupService();
		try {
			shareGroup = lookupService.lookupPrincipalByGroupName(groupname);
		}
		catch (IOException e) {
			logger.warn("Shared volume group {} not found", groupname);
		}

		return shareGroup;
	}

	protected void applyFilePermissions(Path path) throws IOException {

		// A null or nonexistent path is skipped without error, so calling this for a file not yet
		// created does nothing.
		if (path == null || !path.toFile().exists()) {
			return;
		}
		boolean isDir = path.toFile().isDirectory();

		// Existing bits are kept and only added to: a file with rw-r----- ends as rw-rw----, a
		// directory with rwx------ ends as rwxrwx---, and permissions for others never change.
		Set<PosixFilePermission> perms = Files.getPosixFilePermissions(path, LinkOption.NOFOLLOW_LINKS);

		perms.add(PosixFilePermission.GROUP_READ);
		perms.add(PosixFilePermission.GROUP_WRITE);

		if (isDir) {
			perms.add(PosixFilePermission.GROUP_EXECUTE);
			perms.add(PosixFilePermission.OWNER_EXECUTE);
		}

		Files.setPosixFilePermissions(path, perms);
	}

	public void applyShareSettings(Path fileOrDir) throws IOException {

		UserPrincipal user = getShareUser();
		GroupPrincipal group = getShareGroup();

		// Group and owner are each changed only when their principal was resolved; permissions are
		// updated afterwards in either case.
		PosixFileAttributeView attributeView = Files.getFileAttributeView(fileOrDir, PosixFileAttributeView.class,
				LinkOption.NOFOLLOW_LINKS);

		if (group != null) {
			attributeView.setGroup(group);
		}
		if (user != null) {
			attributeView.setOwner(user);
		}

		applyFilePermissions(fileOrDir);
	}

	public void applyShareSettings(File fileOrDir) throws IOException {
		applyShareSettings(fileOrDir.toPath());
	}

	public String getShareSettingsAsString() {

		// This runs the lookups if they have not run yet, so it may log the same warnings as
		// applyShareSettings.
		GroupPrincipal group = getShareGroup();

		UserPrincipal user = getShareUser();

		String s = "Share-settings:";
		if (group == null && user == null) {
			return s + " NONE";
		}
		else {
			if (group != null)
				s += " group=" + group;
			if (user != null)
				s += " user=" + user;
			return s;
		}
	}

}
