/*
 * Drives the static CocosConnector through SliderGameManager.login and plays the game's side by
 * feeding JSON replies to messageToHost, while counting what the connector hands to its listener;
 * a second test merges one SliderMessage into another with MessageUpdater.
 */
package com.velnedex.slidergamelib;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The bridge's one-at-a-time rule: what the host sends before the game first answers waits for the
 * game's reset, and each later message waits for the game's reply to the last one sent, by its id.
 */
public class CocosConnectorTest {

    @Test
    public void messagesWaitForTheGamesReplyToTheLastOneSent() {
        List<String> sent = new ArrayList<>();
        // sent collects each message bound for the game, so its size counts the sends.
        CocosConnector.addListener(sent::add);
        SliderGameManager.login(new SliderAuthorize.Builder().brand("b").providerId(2004).accountName("alice").screenName("alice")
                .nameIdentifier("1001").currencyCode("GBP").countryCode("en").ipCountryCode("gb").authToken("key").language("en")
                .ipAddress("0.0.0.0").baseUrl("http://localhost/").gameTypes(new String[]{"euroroulette"}).defaultGameType("euroroulette").build());

        CocosConnector.onOpened(0, true);
        // Opening alone sends nothing.
        assertTrue(sent.isEmpty());
        CocosConnector.messageToHost("{\"GameState\":\"Reset\"}");
        assertEquals(1, sent.size());
        // The reset releases the first message, numbered 1, which carries State Init.
        assertTrue(sent.get(0), sent.get(0).contains("\"MsgID\":\"1\"") && sent.get(0).contains("\"State\":\"Init\""));

        CocosConnector.onClosed();
        // A reply with id 7 is not the reply to message 1, so nothing more goes out.
        CocosConnector.messageToHost("{\"MsgID\":\"7\",\"Error\":{\"Code\":\"S_OK\"}}");
        assertEquals(1, sent.size());
        CocosConnector.messageToHost("{\"MsgID\":\"1\",\"GameName\":\"euroroulette\",\"Error\":{\"Code\":\"S_OK\"}}");
        // The matching reply releases the next message as id 2, here one that sets Visible to
        // Hide.
        assertEquals(2, sent.size());
        assertTrue(sent.get(1), sent.get(1).contains("\"MsgID\":\"2\"") && sent.get(1).contains("\"Visible\":\"Hide\""));
    }

    @Test
    public void aMessageWithoutScoreKeepsTheScoreShown() {
        SliderMessage shown = new SliderMessage();
        shown.getScore().setShow(true);
        shown.getScore().setHeight(120);
        SliderMessage closing = new SliderMessage();
        closing.getGameState().setVisible(SliderMessage.GameState.Visible.HIDE);

        // closing is merged into shown; closing sets no score of its own, so shown keeps its show
        // flag and its height of 120.
        MessageUpdater.update(closing, shown);
        assertTrue(shown.getScore().isShow());
        assertEquals(Integer.valueOf(120), shown.getScore().getHeight());
    }
}
