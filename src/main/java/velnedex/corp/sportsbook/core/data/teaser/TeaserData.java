/*
 * Describes one teaser as six string fields and turns a JSON array of teaser objects into a list
 * of them. The nested Parser walks Jackson tokens by hand, copying the six known keys through
 * setters and skipping everything else. equals and hashCode both cover all six fields.
 */
package velnedex.corp.sportsbook.core.data.teaser;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.annotations.SerializedName;

import velnedex.corp.sportsbook.core.data.parser.common.JacksonParser;
import velnedex.corp.sportsbook.core.util.ObjectUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;

public class TeaserData {
	/**
	 * SerializedName gives Gson's key names; the Jackson parser below matches the same keys in its
	 * own switch.
	 */
	@SerializedName("imageUrl") private String imageUrl;
	@SerializedName("tacLink")  private String tacLink;
	@SerializedName("tacTitle") private String tacTitle;
	@SerializedName("actionLink") private String actionLink;
	@SerializedName("loginState") private String loginState;
	@SerializedName("location")   private String location;

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getTacLink() {
		return tacLink;
	}

	public void setTacLink(String tacLink) {
		this.tacLink = tacLink;
	}

	public String getTacTitle() {
		return tacTitle;
	}

	public void setTacTitle(String tacTitle) {
		this.tacTitle = tacTitle;
	}

	public String getActionLink() {
		return actionLink;
	}

	public void setActionLink(String actionLink) {
		this.actionLink = actionLink;
	}

	public String getLoginState() {
		return loginState;
	}

	public void setLoginState(String loginState) {
		this.loginState = loginState;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}
	
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// Comparing getClass, unlike instanceof, means a subclass instance is never equal to a
		// TeaserData.
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		TeaserData teaserData = (TeaserData) o;
		return Objects.equals(imageUrl, teaserData.imageUrl) &&
			   Objects.equals(tacLink, teaserData.tacLink) &&
			   Objects.equals(tacTitle, teaserData.tacTitle) &&
			   Objects.equals(actionLink, teaserData.actionLink) &&
			   Objects.equals(loginState, teaserData.loginState) &&
			   Objects.equals(location, teaserData.location);
	}

	@Override
	public int hashCode() {
		return ObjectUtils.hash(imageUrl, tacLink, tacTitle, actionLink, loginState, location);
	}

	public static class Parser extends JacksonParser<List<TeaserData>> {

		public Parser(@Nullable ParseListener parser) {
			super(parser);
		}

		@Override
		public void onCreateFactory(JsonFactory factory) {
			// Attaches an ObjectMapper as codec so parsers from this factory can bind values to
			// objects or trees.
			factory.setCodec(new ObjectMapper());
		}

		@Override
		protected List<TeaserData> parseJson(JsonParser parser) throws IOException {
			List<TeaserData> teasers = new ArrayList<>();
			TeaserData teaserData;

			// Input must start with an array. This call consumes its START_ARRAY, and each loop
			// pass then reads one object's START_OBJECT.
			JsonToken token = parser.nextToken(); //skip array start
			// A null token means the input ended, which stops the loop.
			while ((token = parser.nextToken()) != JsonToken.END_ARRAY && token != null) {
				teaserData = new TeaserData();

				// Moves to the first FIELD_NAME, or straight to END_OBJECT for an empty object,
				// which yields a teaser with all fields null.
				token = parser.nextToken();
				while (token != JsonToken.END_OBJECT && token != null) {
					String fieldName = parser.getCurrentName();
					// Steps from the name to its value. getValueAsString gives the text of a
					// string or other scalar, and null for a JSON null.
					parser.nextToken();
					if (fieldName != null) {
						switch (fieldName) {
							case "imageUrl":
								teaserData.setImageUrl(parser.getValueAsString());
								break;
							case "tacLink":
								teaserData.setTacLink(parser.getValueAsString());
								break;
							case "tacTitle":
								teaserData.setTacTitle(parser.getValueAsString());
								break;
							case "actionLink":
								teaserData.setActionLink(parser.getValueAsString());
								break;
							case "loginState":
								teaserData.setLoginState(parser.getValueAsString());
								break;
							case "location":
								teaserData.setLocation(parser.getValueAsString());
								break;
							default:
								// skipChildren jumps past an unknown object or array value so the
								// next token is the following field; for scalars it does nothing.
								parser.skipChildren();
								break;
						}
					}
					token = parser.nextToken();
				}
				// Each object becomes one entry in input order, so [{"location":"HOME"},{}] gives
				// two teasers.
				teasers.add(teaserData);
			}
			return teasers;
		}

	}
}
