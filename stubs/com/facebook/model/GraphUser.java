package com.facebook.model;

/**
 * Stand-in for the Facebook SDK 3.x Graph user.
 */
public interface GraphUser extends GraphObject {
    String getId();

    String getName();

    /** The stand-in's own user. */
    class Local implements GraphUser {
        private final String mId;
        private final String mName;

        public Local(String id, String name) {
            mId = id;
            mName = name;
        }

        @Override
        public String getId() {
            return mId;
        }

        @Override
        public String getName() {
            return mName;
        }

        @Override
        public Object getProperty(String propertyName) {
            // Only id and name answer, and any other property gives null; the SDK's graph objects
            // return any property their JSON holds.
            return "id".equals(propertyName) ? mId : "name".equals(propertyName) ? mName : null;
        }
    }
}
