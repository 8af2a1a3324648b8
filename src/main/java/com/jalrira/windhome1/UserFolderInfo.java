package com.jalrira.windhome1;

/**
 * A folder of the desktop; the start menu refuses it.
 */
class UserFolderInfo extends FolderInfo {
}
