/*
 * Fills an environments view with one page per known environment, each holding the environment's
 * name and its settings as a Gson JSON tree. If the current environment's name contains "Current",
 * it is added as an extra page after that list. The page whose name equals the current
 * environment's name is selected. Saving writes the edited JSON to local storage under a name
 * prefixed with "Current(...)" and asks the view to restart the app; cancelling exits the view.
 */
package velnedex.corp.sportsbook.core.environments;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import velnedex.corp.sportsbook.core.BasePresenter;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.ISportsbookView;
import velnedex.corp.sportsbook.core.environments.bean.Environment;
import velnedex.corp.sportsbook.core.util.Tuple;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

public class EnvironmentsPresenter extends BasePresenter <IEnvironmentsView>{

    /**
     * Marker for an environment saved from this screen: onViewBound looks for it anywhere in the
     * name with contains, while onSaveClick tests only the start with startsWith.
     */
    private static final String ENV_CURRENT="Current";

    private final Gson gson = new Gson();
    public EnvironmentsPresenter(final IClientContext clientContext) {
        super(clientContext);
    }

    @Override
    protected void onViewBound(@Nonnull final IEnvironmentsView view) {
        super.onViewBound(view);
        view.clear();
        final List<Tuple.AB<String, JsonObject>> array = getEnvironmentsAsJsonArray();
        final Environment env = mClientContext.getCurrentEnvironment();
        // A current environment whose name carries the marker is converted the same way as the
        // listed ones and appended as the last page.
        if(env.getName().contains(ENV_CURRENT)){
            JsonObject jsonEnv = (JsonObject) gson.toJsonTree(env);
            String name = jsonEnv.get(Environment.NODE_NAME).getAsString();
            JsonObject settings = (JsonObject) jsonEnv.get(Environment.NODE_SETTINGS);
            array.add(new Tuple.AB<>(name, settings));
        }
        // The index stays 0, the first page, when no page name equals the current name; if several
        // names match, the last match is selected.
        int index = 0;
        for(int i =0; i < array.size() ; i++){
            final Tuple.AB<String, JsonObject> pair = array.get(i);
            view.addPage(pair.a, pair.b);
            if(env.getName().equals(pair.a))
                index = i;
        }
        view.selectCurrentPage(index);
        view.notifyDataSetChanged();
    }

    public void onSaveClick(final JsonObject json, final String jsonName){
        String name = jsonName;
        // For example, saving "Dev" stores it as "Current(Dev)", while re-saving "Current(Dev)"
        // keeps that name, so the prefix is never doubled.
        if(!name.startsWith(ENV_CURRENT)) {
            name = ENV_CURRENT+'('+jsonName+')';
        }
        mClientContext.getLocalStorage().writeCurrentEnvironment(name, json);
        // The restart is requested only after the write has been issued, so the new environment is
        // the one stored when the app comes back.
        runViewAction(IEnvironmentsView::restartApp);
    }

    public void onCancelClick(){
        runViewAction(ISportsbookView::exit);
    }

    private List<Tuple.AB<String, JsonObject>> getEnvironmentsAsJsonArray(){
        List<Environment> environments = mClientContext.getAllEnvironments();
        List<Tuple.AB<String, JsonObject>> array = new ArrayList<>();
        for (int i = 0; i < environments.size(); i++){
            JsonObject env = (JsonObject) gson.toJsonTree(environments.get(i));
            String name = env.get(Environment.NODE_NAME).getAsString();
            JsonObject settings = (JsonObject) env.get(Environment.NODE_SETTINGS);
            array.add(new Tuple.AB<>(name, settings));
        }
        return array;
    }
}
