package com.ixrerex.depot.model;

/**
 * An entry of the home screen's contact group list: ItemType 1 a group, 2 a contact, 3 the way up.
 */
public class GroupContent {

    public static DummyItem createDummyItem(final int id, final int ItemType, final int GroupID, final String GroupName) {
        return new DummyItem(id, ItemType, GroupID, GroupName);
    }

    public static class DummyItem {
        public final int id;
        public final int ItemType;
        public final int GroupID;
        public final String GroupName;

        public DummyItem(final int id, final int ItemType, final int GroupID, final String GroupName) {
            this.id = id;
            this.ItemType = ItemType;
            this.GroupID = GroupID;
            this.GroupName = GroupName;
        }

        @Override
        public String toString() {
            return GroupName;
        }
    }
}
