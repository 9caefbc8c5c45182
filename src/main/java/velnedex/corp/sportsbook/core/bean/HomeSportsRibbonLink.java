/*
 * Describes one home-screen quick link, reported to lists as Type.QUICK_LINK and built only by
 * parse from a JSON object. The link's kind (sport, casino game or app target) and its image
 * source are matched from text to enums. Optional sport data, taken from "data.sportData",
 * supplies the sport and category ids and the event-group flag that the sport accessors read.
 */
package velnedex.corp.sportsbook.core.bean;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import velnedex.corp.sportsbook.core.data.ListItemData;

import java.io.IOException;
import java.io.Serializable;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class HomeSportsRibbonLink extends ListItemData implements Serializable {

	/**
	 * parse matches the JSON text against textValue exactly and case-sensitively; UNKNOWN, with an
	 * empty text, is both the fallback and the match for an empty string.
	 */
	public enum ItemType {
		APP_TARGET("apptarget"),
		CASINO_GAME("casinogame"),
		SPORT("sport"),
		UNKNOWN("");

		public final String textValue;

		ItemType(String textValue) {
			this.textValue = textValue;
		}
	}

	public enum ImageType {
		ICON("icon"),
		URL("url"),
		UNKNOWN("");

		public final String textValue;

		ImageType(String textValue) {
			this.textValue = textValue;
		}
	}

	public static class SportData implements Serializable {

		public SportData(String sportCategoryId, String sportId, boolean hasEventGroups) {
			this.sportCategoryId = sportCategoryId;
			this.sportId = sportId;
			this.hasEventGroups = hasEventGroups;
		}

		public final String sportCategoryId;
		public final String sportId;
		public final boolean hasEventGroups;
	}

	private final String title;
	private final ItemType type;
	private final ImageType imageType;
	private final String dataId;
	private final String imageUrl;
	/**
	 * Null unless the JSON gave both a sportId and a sportCategoryId, so the sport getters return
	 * null in that case.
	 */
	@Nullable
	private final SportData sportData;

	public HomeSportsRibbonLink(
			@Nonnull String id,
			@Nonnull String title,
			@Nonnull ItemType type,
			@Nonnull ImageType imageType,
			@Nullable String dataId,
			@Nullable String imageUrl,
			@Nullable SportData sportData) {
		super(id);

		this.title = title;
		this.type = type;
		this.imageType = imageType;
		this.dataId = dataId;
		this.imageUrl = imageUrl;
		this.sportData = sportData;
	}

	@Override
	public Type getType() {
		return Type.QUICK_LINK;
	}

	@Nonnull
	public String getTitle() {
		return title;
	}

	@Nullable
	public String getImageUrl() {
		return imageUrl;
	}

	public ImageType getImageType() {
		return imageType;
	}

	@Nullable
	public String getDataId() {
		return dataId;
	}

	@Nullable
	public String getSportId() {
		return sportData == null ? null : sportData.sportId;
	}

	@Nullable
	public String getSportCategoryId() {
		return sportData == null ? null : sportData.sportCategoryId;
	}

	/**
	 * Both conditions are needed: a "sport" link without complete sport data is not treated as a
	 * sport item.
	 */
	public boolean isSportItem() {
		return sportData != null && type == ItemType.SPORT;
	}

	public boolean isAppTarget() {
		return type == ItemType.APP_TARGET;
	}

	public boolean isCasinoGame() {
		return type == ItemType.CASINO_GAME;
	}

	public boolean hasEventGroups() {
		return sportData != null && sportData.hasEventGroups;
	}

	/**
	 * Reads fields in any order and returns null unless both "id" and "name" were present; a
	 * missing type or image type stays UNKNOWN.
	 */
	public static HomeSportsRibbonLink parse(JsonParser jp) throws IOException {
		String id = null;
		String title = null;
		ItemType type = ItemType.UNKNOWN;
		ImageType imageType = ImageType.UNKNOWN;
		String dataId = null;
		String imageUrl = null;
		SportData sportData = null;

		JsonToken t = jp.nextToken();

		while(t != JsonToken.END_OBJECT && t != null) {
			String name = jp.getCurrentName(); jp.nextToken();
			// Field names are checked for null before switching, because switching on a null
			// string would throw.
			if ( null != name ) {
			switch (name) {
				case "id":
					id = jp.getValueAsString();
					break;
				case "name":
					title = jp.getValueAsString();
					break;
				case "type":
					String typeString = jp.getValueAsString();
					// For example "casinogame" sets CASINO_GAME, while "Sport" or a null value
					// matches nothing and leaves UNKNOWN.
					for (ItemType it : ItemType.values()) {
						if (it.textValue.equals(typeString)) {
							type = it;
							break;
						}
					}
					break;
				case "image":
					// The parser sits on the image object's START_OBJECT here, and each loop pass
					// first steps onto the next field name.
					while (jp.nextToken() != JsonToken.END_OBJECT) {
						String imageProperty = jp.getCurrentName();
						if ("type".equalsIgnoreCase(imageProperty)) {
							jp.nextToken();
							String imageTypeString = jp.getValueAsString();
							for (ImageType it : ImageType.values()) {
								if (it.textValue.equals(imageTypeString)) {
									imageType = it;
									break;
								}
							}
						} else if ("value".equalsIgnoreCase(imageProperty)) {
							jp.nextToken();
							imageUrl = jp.getValueAsString();
						} else {
							jp.skipChildren();
						}
					}
					break;
				case "data":
					while (jp.nextToken() != JsonToken.END_OBJECT) {
						String dataProperty = jp.getCurrentName();
						if ("id".equalsIgnoreCase(dataProperty)) {
							jp.nextToken();
							dataId = jp.getValueAsString();
						} else if ("sportData".equalsIgnoreCase(dataProperty)) {
							jp.nextToken();
							String sportId = null;
							String sportCategoryId = null;
							boolean hasEventGroups = false;
							while (jp.nextToken() != JsonToken.END_OBJECT) {
								String sportDataProperty = jp.getCurrentName();
								if ("sportCategoryId".equalsIgnoreCase(sportDataProperty)) {
									jp.nextToken();
									sportCategoryId = jp.getValueAsString();
								} else if ("sportId".equalsIgnoreCase(sportDataProperty)) {
									jp.nextToken();
									sportId = jp.getValueAsString();
								} else if ("hasEventGroups".equalsIgnoreCase(sportDataProperty)) {
									jp.nextToken();
									hasEventGroups = jp.getValueAsBoolean();
								} else {
									jp.skipChildren();
								}
							}
							// For example, data holding only a sportId leaves sportData null.
							if (sportId != null && sportCategoryId != null) {
								sportData = new SportData(sportCategoryId, sportId, hasEventGroups);
							}
						} else {
							jp.skipChildren();
						}
					}
					break;
				default:
					jp.skipChildren();
			}
		}
			t = jp.nextToken();

		}


		if (id != null && title != null) {
			return new HomeSportsRibbonLink(
					id,
					title,
					type,
					imageType,
					dataId,
					imageUrl,
					sportData);
		}
		return null;
	}

}
