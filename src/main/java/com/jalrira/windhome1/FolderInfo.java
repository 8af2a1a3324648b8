/*
 * Holds a folder item: an ItemInfo with itemType 2, a display title, an open flag and a file name
 * taken from the creation time in milliseconds. The copy constructor keeps the source's file name,
 * so the copy refers to the same folder file.
 */
package com.jalrira.windhome1;

/**
 *
 * フォルダの情報
 *
 */


class FolderInfo extends ItemInfo {

    // ユニークなフォルダファイル名として使う現在時刻の文字列を返す
    public static final String createFolderFileName(){
        // Two folders created within the same millisecond get the same name.
        return String.valueOf(System.currentTimeMillis());
    }

    CharSequence title = "NewFolder";
    CharSequence mFolderInfoFileName = createFolderFileName(); //フォルダアイテムのファイル名

    /**
     * フォルダの中を表示しているかどうかを示すフラグ
     */
    boolean opened;

    /**
     * コンストラクタ
     */
    public FolderInfo() {
        itemType = 2; //フォルダ
    }


    /**
     * コピーコンストラクタ
     * @param folderInfo コピー元のFolderInfo
     */
    public FolderInfo(FolderInfo folderInfo) {
        super(folderInfo);
        title = folderInfo.title.toString();
        opened = folderInfo.opened;
        mFolderInfoFileName = folderInfo.mFolderInfoFileName;
    }

    @Override
    public String toString() {
        return title.toString();
    }
}
