/*
 * Holds a reality-check interval and the milliseconds left; either value may be null.
 */
package velnedex.corp.sportsbook.core.data.sbtech;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import velnedex.corp.sportsbook.core.Strings;

import java.io.IOException;

public class RcpInfo {

	public final Long mInterval;
	public final Long mMilisecondsLeft;

	public RcpInfo(String interval, String milisecondsLeft) {
		// A null or empty string gives null rather than zero. Any other text must be a valid long,
		// or Long.parseLong throws.
		this.mInterval = !Strings.isNullOrEmpty(interval) ? Long.parseLong(interval) : null;
		this.mMilisecondsLeft = !Strings.isNullOrEmpty(milisecondsLeft) ? Long.parseLong(milisecondsLeft) : null;
	}

	public RcpInfo(Long mInterval) {
		this.mInterval = mInterval;
		this.mMilisecondsLeft = null;
	}

	/**
	 * Reads only checkInterval from a JSON object and skips other fields. If checkInterval is
	 * absent the interval is 0, and the milliseconds left are always null.
	 */
	public static RcpInfo parse(final JsonParser parser) throws IOException {
		JsonToken token = parser.nextToken();
		long checkInterval = 0;
		while (token != JsonToken.END_OBJECT && token != null) {
			final String key = parser.getCurrentName();
			token = parser.nextToken();
			switch (key) {
				case "checkInterval":
					checkInterval = parser.getLongValue();
					break;
				default:
					parser.skipChildren();
			}
			token = parser.nextToken();
		}

		return new RcpInfo(checkInterval);
	}
}
