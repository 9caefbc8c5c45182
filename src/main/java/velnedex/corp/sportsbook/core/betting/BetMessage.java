/*
 * Message identifiers for bets, split into pick warnings and state info, behind a common interface
 * whose getEnum returns the constant itself, so both kinds can be handled as one type.
 */
package velnedex.corp.sportsbook.core.betting;

public interface BetMessage {
    Enum<?> getEnum();

    enum PickWarningMessage implements BetMessage {
        NOT_AVAILABLE_FOR_ACCA_BOOST;

        @Override
        public Enum<?> getEnum() {
            return this;
        }
    }

    enum StateInfoMessage implements BetMessage {
        HAS_NOT_SUIT_PICKS_FOR_ACCA_BOOST,
        HAS_NO_ENTERED_STAKE,
        NOT_ENOUGH_PICKS_NUMBER_FOR_ACCA_BOOST,
        CONGRATS_YOU_HAVE_ACCA_BOOST,
        CONGRATS_YOU_HAVE_MAX_ACCA_BOOST;

        @Override
        public Enum<?> getEnum() {
            return this;
        }
    }
}
