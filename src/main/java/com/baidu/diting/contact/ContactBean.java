/*
 * Models one contact for an indexed contact list, giving its name to the list widget and computing
 * two list positions from that name. getSectionIndex puts favorites in section 0, names that can't
 * be indexed in 1, and the rest in 2 to 27 by the first letter of their pinyin. getGroupIndex
 * sorts names by the type of their first character. Both compute on first use and cache the result
 * in a field where -1 means not yet computed.
 */
package com.baidu.diting.contact;

import android.text.TextUtils;

import com.baidu.android.common.utils.StringUtils;
import com.baidu.contact.widget.ContactItemInterface;
import com.baidu.contact.widget.IndexConstants;
import com.baidu.duphone.jni.PinyinTool;

public class ContactBean implements ContactItemInterface, IndexConstants {

    protected long contactId;
    protected String name;
    protected String pinyin;
    protected String company;
    protected long lastUpdated;
    protected String photoUri;
    protected String note;
    protected int groupId;
    protected String address;
    protected boolean favorite;
    protected int contactType = 0;

    // 字母顺序
    protected int sectionIndex = -1;

    // 分组类别
    protected int groupIndex = -1;

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public long getContactId() {
        return contactId;
    }

    public void setContactId(long id) {
        this.contactId = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        // Surrounding whitespace is trimmed and null stays null; a cached section or group index
        // is not cleared, so a name set after an index was read leaves the old index in place.
        this.name = name != null ? name.trim() : name;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    /**
     * The primitive field is boxed, so this never returns null.
     */
    public Long getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(long lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public String getPhotoUri() {
        return photoUri;
    }

    public void setPhotoUri(String photoUrl) {
        this.photoUri = photoUrl;
    }

    public int getContactType() {
        return contactType;
    }

    public void setContactType(int contactType) {
        this.contactType = contactType;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    @Override
    public String getItemName() {
        return name;
    }

    @Override
    public int getSectionIndex() {
        int sectionIndex = this.sectionIndex;
        if (sectionIndex >= 0) {
            return sectionIndex;
        }

        if (isFavorite()) {
            sectionIndex = 0;
        } else {
            // An empty name returns 1 without caching it, so every later call runs the check
            // again; the same holds for a first character of any other type.
            if (TextUtils.isEmpty(name)) {
                return 1;
            }
            // only character types 2 and 4 are indexed by their first letter
            int type = StringUtils.getCharType(name.charAt(0));
            if (type != 2 && type != 4) {
                return 1;
            }
            sectionIndex = 1;
            // The pinyin parts are joined and their first character upper-cased: a joined string
            // starting with "z" gives 'Z' and index 'Z' - 'A' + 2 = 27, while "a" gives 2; a
            // character outside A to Z leaves the index at 1, and that 1 is cached.
            char c = TextUtils.join("", PinyinTool.getPinyinParts(name)).substring(0, 1).toUpperCase().charAt(0);
            if (c >= 'A' && c <= 'Z') {
                sectionIndex = c - 'A' + 2;
            }
        }

        this.sectionIndex = sectionIndex;
        return sectionIndex;
    }

    @Override
    public int getGroupIndex() {
        int groupIndex = this.groupIndex;
        if (groupIndex >= 0) {
            return groupIndex;
        }
        // Empty names fall into group 2 without caching, the same group that unmatched character
        // types get.
        if (TextUtils.isEmpty(name)) {
            return 2;
        }
        switch (StringUtils.getCharType(name.charAt(0))) {
            case StringUtils.CHAR_TYPE_DIGIT:
                groupIndex = 1;
                break;
            case StringUtils.CHAR_TYPE_LATIN:
                groupIndex = 3;
                break;
            case StringUtils.CHAR_TYPE_CHINESE:
                groupIndex = 4;
                break;
            default:
                groupIndex = 2;
                break;
        }
        this.groupIndex = groupIndex;
        return groupIndex;
    }
}
