/*
 * Builds a UserSettingsResponse from a JSON object whose "favorites", "settings" and "extSettings"
 * fields are read with the favourites and settings parsers, then attaches the ext settings to the
 * parsed settings. Fields missing from the JSON stay null, which the partial-login handler checks.
 */
package velnedex.corp.sportsbook.core.data.user;

import com.fasterxml.jackson.core.JsonParser;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.data.parser.common.JacksonParser;

import java.io.IOException;

public class UserSettingsResponse {

    private IFavourites                 mFavorites;
    private ISettings                   mUserSettings;
    private Settings.ExtSettings        mExtSettings;

    /**
     * Used only by parse, which fills the fields directly.
     */
    private UserSettingsResponse() {

    }

    public UserSettingsResponse(IFavourites favorites, ISettings userSettings, Settings.ExtSettings extSettings) {
        mFavorites = favorites;
        mUserSettings = userSettings;
        mExtSettings = extSettings;
    }

    public IFavourites getFavourites() {
        return mFavorites;
    }

    public ISettings getUserSettings() {
        return mUserSettings;
    }

    public static UserSettingsResponse parse(final IClientContext clientContext, JsonParser parser) throws IOException {
        final UserSettingsResponse response = new UserSettingsResponse();

        JacksonParser.parseObject(parser,
                    new JacksonParser.ValueReader("favorites") {
                        @Override
                        public void parseValue(JsonParser parser) throws IOException {
                            response.mFavorites = Favourites.parse(clientContext, parser);
                        }
                    },
                    new JacksonParser.ValueReader("settings") {
                        @Override
                        public void parseValue(JsonParser parser) throws IOException {
                            response.mUserSettings = Settings.parse(clientContext, parser);
                        }
                    },
                    new JacksonParser.ValueReader("extSettings") {
                        @Override
                        public void parseValue(JsonParser parser) throws IOException {
                            response.mExtSettings = new Settings.ExtSettings(parser);
                        }
                    }
        );
        // Runs after the whole object is read, so key order does not matter. When "extSettings" is
        // absent the settings get null ext settings, and without "settings" the ext settings are
        // kept only in this response.
        if (response.mUserSettings != null) {
            response.mUserSettings.setExtSettings(response.mExtSettings);
        }

        return response;
    }
}
