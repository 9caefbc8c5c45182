/*
 * Models one entry of a home page sport list. It holds ids, a name, the sport resolved from its
 * sport id, a mutable event count and a sorting index derived from the category id. Equality
 * follows the item id only, and parse builds an item from a JSON object.
 */
package velnedex.corp.sportsbook.core.lobby.sports;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import velnedex.corp.sportsbook.core.bean.FavouriteIdIdentifier;
import velnedex.corp.sportsbook.core.data.Sports;

import java.io.IOException;

import javax.annotation.Nullable;

/**
 * Data for Sport items to be shown up at home page
 */
public class SportsCategoryItemData implements FavouriteIdIdentifier {

	public final String mId;
	private final String mCategoryId;
	public final String mName;
	public final String mSportId;
	public final Sports mSport;
	public final boolean mHasEventGroups;
	public final boolean mHasBadgeNew;

	private final int mSortingIndex;
	private int mCount;

	public SportsCategoryItemData(String id, String categoryId, String name, @Nullable String sportId, int count) {
		this(id, categoryId, name, sportId, count, false);
	}

	public SportsCategoryItemData(String id, String categoryId, String name, @Nullable String sportId, int count, boolean hasEventGroups) {
		this(id, categoryId, name, sportId, count, hasEventGroups, false);
	}

	public SportsCategoryItemData(String id, String categoryId, String name, @Nullable String sportId, int count, boolean hasEventGroups, boolean hasBadgeNew) {
		mId = id;
		mCategoryId = categoryId;
		mName = name;
		mSportId = sportId;
		mSport = Sports.getSport(sportId);
		mCount = count;
		mHasEventGroups = hasEventGroups;

		int index;

		// Matched ignoring case: "Highlights" gets -2 and "Streaming" gets -1, lower than ordinary
		// categories at 0.
		if ("Highlights".equalsIgnoreCase(mCategoryId)) {
			index = -2;
		} else if ("Streaming".equalsIgnoreCase(mCategoryId)) {
			index = -1;
		} else {
			index = 0;
		}

		mSortingIndex = index;
		mHasBadgeNew = hasBadgeNew;
	}

	public int getCount() {
		return mCount;
	}

	public void setCount(int pCount) {
		mCount = pCount;
	}

	@Override
	public boolean equals(Object obj) {
		// Equality and hash use mId alone, so two items that differ only in count are equal. mId
		// must not be null here.
		return obj instanceof SportsCategoryItemData && ((SportsCategoryItemData) obj).mId.equals(mId);
	}

	@Override
	public int hashCode() {
		return mId.hashCode();
	}

	/**
	 * Favourites are keyed by category id, not by mId.
	 */
	@Override
	public String getFavouriteId() {
		return mCategoryId;
	}

	public String getCategoryId() {
		return mCategoryId;
	}

	public int getSortingIndex() {
		return mSortingIndex;
	}

	public static SportsCategoryItemData parse(JsonParser jp) throws IOException {
		String id = null;
		String idOriginal = null;
		String name = null;
		String sportId = null;
		int eventsCount = 0;

		// Expects the parser at the object's start and reads pairs until END_OBJECT. Values of
		// unknown fields, including nested objects or arrays, are skipped.
		while (jp.nextToken() != JsonToken.END_OBJECT) {
			String fieldname = jp.getCurrentName();
			jp.nextToken();
			switch (fieldname) {
				case "id":
					id = jp.getValueAsString();
					break;
				case "originalId":
					idOriginal = jp.getValueAsString();
					break;
				case "name":
					name = jp.getValueAsString();
					break;
				case "sportId":
					sportId = jp.getValueAsString();
					break;
				case "eventsCount":
					eventsCount = jp.getValueAsInt();
					break;
				default:
					jp.skipChildren();
			}
		}
		// originalId becomes the item id and id becomes the category id, so
		// {"id":"Streaming","originalId":"s1"} gives mId "s1" and sorting index -1. Absent fields
		// stay null, and the count stays 0.
		return new SportsCategoryItemData(idOriginal, id, name, sportId, eventsCount);
	}

}
