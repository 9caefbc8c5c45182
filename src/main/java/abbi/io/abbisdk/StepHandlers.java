package abbi.io.abbisdk;

/**
 * Picks the handler for a step type: 0 and 1 (element steps) and 3 (wait for the element) look
 * for the step's element, 2 waits for its popup, 4 runs its data actions.
 */
public class StepHandlers {

    public static StepHandler forType(int type) {
        switch (type) {
            case 2:
                return new PopupStep();
            case 4:
                return new DataStep();
            default:
                return new ElementStep();
        }
    }
}
