/*
 * Builds a cash-out request from a bet's cash-out data and reads the server's reply to it. The
 * two-argument constructor asks for the bet's full return and copies a snapshot of its cash-out
 * state into CashOutInformation, making up a random UUID ref when none is given. The nested Parser
 * walks the reply with ValueReader callbacks keyed by property name and fills a Response that
 * starts from defaults (SUSPENDED status, DEFAULT_PENDING_DELAY). Nested readers handle the
 * cashOutInformation and error objects the same way one level down. The Gson SerializedName marks
 * let the same classes be written or read by Gson as well.
 */
package velnedex.corp.sportsbook.core.my_bets.data;

import com.fasterxml.jackson.core.JsonParser;
import com.google.gson.annotations.SerializedName;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.Strings;
import velnedex.corp.sportsbook.core.data.parser.GatewayCommonParserOld;
import velnedex.corp.sportsbook.core.data.parser.common.JacksonParser;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class CashOutRequest {

    @SerializedName("ref")
    @Nonnull
    public String ref = "";

    @SerializedName("cashOutAmount")
    @Nonnull
    public BigDecimal cashOutAmount = BigDecimal.ZERO;

    @SerializedName("cashOutInformation")
    @Nonnull
    public CashOutInformation cashOutInformation = new CashOutInformation();

    /**
     * Leaves every field at its default: empty ref, zero amount and an empty CashOutInformation.
     */
    public CashOutRequest() {

    }

    public CashOutRequest(@Nonnull MyBetData.CashOut cashOut, @Nullable String ref) {
        super();
        // A null or empty ref is replaced by a fresh random UUID string, so every request built
        // this way has a non-empty ref; a given ref is kept as is.
        this.ref = Strings.isNullOrEmpty(ref) ? UUID.randomUUID().toString() : ref;
        // The amount is always the full return, so this constructor only builds full cash-outs.
        this.cashOutAmount = cashOut.getFullReturn();
        this.cashOutInformation = new CashOutInformation(cashOut);
    }

    /**
     * Filled only when the reply carries an error object; both fields fall back to empty strings
     * when their keys are absent.
     */
    public static class ResponseError {

        @SerializedName("type")
        @Nonnull
        public String type = "";

        @SerializedName("message")
        @Nonnull
        public String message = "";
    }

    public static class Response {

        /**
         * Serves both as the field default for delay and as the fallback when the delay value
         * cannot be read as an int.
         */
        public static int DEFAULT_PENDING_DELAY = 500;

        /**
         * Stays null unless the reply contains a cashOutInformation key.
         */
        @SerializedName("cashOutInformation")
        public CashOutInformation cashOutInformation;

        @SerializedName("ref")
        public String ref = "";

        @SerializedName("cashOutAmount")
        public BigDecimal cashOutAmount = BigDecimal.ZERO;

        @SerializedName("status")
        public MyBetData.CashOutStatus status = MyBetData.CashOutStatus.SUSPENDED;

        @SerializedName("delay")
        public int delay = DEFAULT_PENDING_DELAY;

        @SerializedName("error")
        @Nullable
        public ResponseError error = null;
    }

    public static class Parser extends GatewayCommonParserOld<Response> {

        public Parser(IClientContext clientContext) {
            super(clientContext, null);
        }

        @Override
        protected Response parseData(JsonParser parser) throws IOException {

            // Each call builds a new Response, so any key missing from the reply leaves that field
            // at its Response default.
            final Response response = new Response();

            // Each ValueReader names one property of the current JSON object, and its parseValue
            // runs with the parser positioned on that property's value.
            parseObject(parser,
                    new ValueReader("ref") {
                        @Override
                        public void parseValue(JsonParser parser) throws IOException {
                            response.ref = parser.getValueAsString();
                        }
                    },
                    new ValueReader("cashOutInformation") {
                        @Override
                        public void parseValue(JsonParser parser) throws IOException {
                            // A new CashOutInformation is made whenever the key is present, and
                            // only betId, betslipId, cashOutEnabled and fullReturn are read, so
                            // the partial cash-out flag and the min and max partial returns stay
                            // false and zero.
                            response.cashOutInformation = new CashOutInformation();

                            parseObject(parser,
                                    new ValueReader("betId") {
                                        @Override
                                        public void parseValue(JsonParser parser) throws IOException {
                                            response.cashOutInformation.betId = parser.getValueAsString();
                                        }
                                    },
                                    new ValueReader("betslipId") {
                                        @Override
                                        public void parseValue(JsonParser parser) throws IOException {
                                            response.cashOutInformation.betslipId = parser.getValueAsString();
                                        }
                                    },
                                    new ValueReader("cashOutEnabled") {
                                        @Override
                                        public void parseValue(JsonParser parser) throws IOException {
                                            // A value Jackson cannot turn into a boolean gives
                                            // false.
                                            response.cashOutInformation.cashOutEnabled = parser.getValueAsBoolean(false);
                                        }
                                    },
                                    new ValueReader("fullReturn") {
                                        @Override
                                        public void parseValue(JsonParser parser) throws IOException {
                                            // getDecimalValue needs a numeric token; Jackson
                                            // throws if the value is a quoted string or another
                                            // non-number.
                                            response.cashOutInformation.fullReturn = parser.getDecimalValue();
                                        }
                                    }
                            );
                        }
                    },
                    new JacksonParser.ValueReader("cashOutAmount") {
                        @Override
                        public void parseValue(JsonParser parser) throws IOException {
                            // Same numeric-token rule as fullReturn: the amount must arrive as a
                            // JSON number.
                            response.cashOutAmount = parser.getDecimalValue();
                        }
                    },
                    new JacksonParser.ValueReader("status") {
                        @Override
                        public void parseValue(JsonParser parser) throws IOException {
                            response.status = MyBetData.CashOutStatus.parseValue(parser.getValueAsString());
                        }
                    },
                    new JacksonParser.ValueReader("delay") {
                        @Override
                        public void parseValue(JsonParser parser) throws IOException {
                            // If the value cannot be read as an int, for example JSON null or
                            // non-numeric text, delay falls back to DEFAULT_PENDING_DELAY, which
                            // is 500.
                            response.delay = parser.getValueAsInt(Response.DEFAULT_PENDING_DELAY);
                        }
                    },
                    new ValueReader("error") {
                        @Override
                        public void parseValue(JsonParser parser) throws IOException {
                            // Created only when the key is present, so a null error means the
                            // reply had no error object.
                            response.error = new ResponseError();

                            parseObject(parser,
                                    new ValueReader("type") {
                                        @Override
                                        public void parseValue(JsonParser parser) throws IOException {
                                            response.error.type = parser.getValueAsString();
                                        }
                                    },
                                    new ValueReader("message") {
                                        @Override
                                        public void parseValue(JsonParser parser) throws IOException {
                                            response.error.message = parser.getValueAsString();
                                        }
                                    }
                            );
                        }
                    }
            );

            return response;
        }
    }

    /**
     * A bet's cash-out state, written into the request and read back from the reply.
     */
    public static class CashOutInformation {
        @SerializedName("betId")
        @Nonnull
        public String betId = "";

        @SerializedName("betslipId")
        @Nonnull
        public String betslipId = "";

        @SerializedName("cashOutEnabled")
        public boolean cashOutEnabled = false;

        @SerializedName("partialCashOutEnabled")
        public boolean partialCashOutEnabled = false;

        @SerializedName("minPartialReturn")
        @Nonnull
        public BigDecimal minPartialReturn = BigDecimal.ZERO;

        @SerializedName("maxPartialReturn")
        @Nonnull
        public BigDecimal maxPartialReturn = BigDecimal.ZERO;

        @SerializedName("fullReturn")
        @Nonnull
        public BigDecimal fullReturn = BigDecimal.ZERO;

        public CashOutInformation() {

        }

        /**
         * Copies only the bet id, betslip id, enabled flag and full return; the partial flag and
         * the min and max partial returns stay at false and zero.
         */
        public CashOutInformation(@Nonnull MyBetData.CashOut cashOut) {
            this.betId = cashOut.getBetId();
            this.betslipId = cashOut.getBetslipId();
            this.cashOutEnabled = cashOut.isEnabled();
            this.fullReturn = cashOut.getFullReturn();
        }


    }

}
