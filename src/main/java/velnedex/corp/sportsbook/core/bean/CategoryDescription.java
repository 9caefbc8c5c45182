/*
 * Holds a category's id, name and country code, all set once in the constructor, with no setters.
 */
package velnedex.corp.sportsbook.core.bean;

import velnedex.corp.sportsbook.core.util.ObjectUtils;

public class CategoryDescription {
    private String mId, mName, mCountryCode;

    public CategoryDescription(String id, String name, String countryCode) {
        mId = id;
        mName = name;
        mCountryCode = countryCode;
    }

    public String getId() { return mId; }

    public String getName() { return mName; }

    public String getCountryCode() { return mCountryCode; }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        CategoryDescription that = (CategoryDescription) o;
        // Equality and the hash use only id and name, so two descriptions that differ only in
        // country code are equal.
        return ObjectUtils.equals(mId, that.mId) && ObjectUtils.equals(mName, that.mName);
    }

    @Override
    public int hashCode() {
        return ObjectUtils.hash(mId, mName);
    }
}
