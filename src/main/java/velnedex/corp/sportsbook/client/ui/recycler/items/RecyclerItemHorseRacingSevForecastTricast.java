/*
 * Snapshots a race's forecast and tricast results, dividends and availability flags into final
 * fields when the item is built, then hands them all to the holder on every bind. The holder runs
 * the forecast and the tricast through the same row routine. Each row is shown or hidden on its
 * own flag and, when shown, gets its result text and a currency-prefixed dividend. Every instance
 * returns its class name as id, so all items of this type share one id.
 */
package velnedex.corp.sportsbook.client.ui.recycler.items;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.core.ClientContext;
import velnedex.corp.sportsbook.core.Formatter;
import velnedex.corp.sportsbook.core.Strings;
import velnedex.corp.sportsbook.core.bean.Event;

import java.math.BigDecimal;

/**
 * Used for displaying forecast and tricast dividends.
 */
public class RecyclerItemHorseRacingSevForecastTricast implements RecyclerItem<RecyclerItemHorseRacingSevForecastTricast.Holder> {
    private final String mCurrency;
    private final String mForecastResult;
    private final String mTricastResult;
    private final BigDecimal mForecastDividend;
    private final BigDecimal mTricastDividend;
    private final boolean mForecastResultAvailable;
    private final boolean mTricastResultAvailable;

    public RecyclerItemHorseRacingSevForecastTricast(Event.HorseData horseData) {
        // The currency symbol comes from the user's balance at construction time, so a later
        // change of balance currency appears only once a new item is built.
        this.mCurrency = ClientContext.getInstance().getUserDataManager().getBalance().currency.getSymbol();
        this.mForecastResult = horseData.getRaceForecastResult();
        this.mTricastResult = horseData.getRaceTricastResult();
        this.mForecastDividend = horseData.getRaceForecastDividend();
        this.mTricastDividend = horseData.getRaceTricastDividend();
        this.mForecastResultAvailable = horseData.isForecastResultAvailable();
        this.mTricastResultAvailable = horseData.isTricastResultAvailable();
    }

    @Override
    public RecyclerItemType getType() {
        return RecyclerItemType.HORSE_RACING_SEV_LIST_FORECAST_TRICAST_ITEM;
    }

    @Override
    public String getId() {
        return this.getClass().getName();
    }

    @Override
    public void onBindViewHolder(Holder holder, int position, RecyclerView recyclerView) {
        holder.bind(mCurrency, mForecastResult, mTricastResult, mForecastDividend, mTricastDividend,
                mForecastResultAvailable, mTricastResultAvailable);
    }

    /**
     * Looks up the six views once per holder; bind only writes into them, so one holder can be
     * reused for any item of this type.
     */
    static class Holder extends TypedViewHolder {
        private final View forecastRow;
        private final View tricastRow;
        private final TextView forecastResText;
        private final TextView tricastResText;
        private final TextView forecastDivText;
        private final TextView tricastDivText;

        public Holder(View itemView, RecyclerItemType type) {
            super(itemView, type);
            forecastRow = itemView.findViewById(R.id.hr_sev_ft_forecast_container);
            tricastRow = itemView.findViewById(R.id.hr_sev_ft_tricast_container);
            forecastResText = itemView.findViewById(R.id.hr_sev_ft_results_forecast);
            tricastResText = itemView.findViewById(R.id.hr_sev_ft_results_tricast);
            forecastDivText = itemView.findViewById(R.id.hr_sev_ft_divided_forecast);
            tricastDivText = itemView.findViewById(R.id.hr_sev_ft_divided_tricast);
        }

        public void bind(String currency, String forecastRes, String tricastRes, BigDecimal forecastDiv,
                         BigDecimal tricastDiv, boolean isForecastResAvailable, boolean isTricastAvailable) {
            bindRow(isForecastResAvailable, currency, forecastRes, forecastDiv, forecastRow, forecastResText, forecastDivText);
            bindRow(isTricastAvailable, currency, tricastRes, tricastDiv, tricastRow, tricastResText, tricastDivText);
        }

        /**
         * Sets visibility in both branches so a recycled holder does not keep the previous item's
         * row state; a hidden row's texts are left untouched since they cannot be seen.
         */
        private void bindRow(boolean isRowAvailable, String currency, String raceResult, BigDecimal raceDividend,
                             View row, TextView resultText, TextView dividendText) {
            // the row is hidden when its result is not available
            if (!isRowAvailable) {
                row.setVisibility(View.GONE);
            } else {
                row.setVisibility(View.VISIBLE);
                // A null or empty result shows "-" instead of a blank cell.
                resultText.setText(Strings.isNullOrEmpty(raceResult) ? "-" : raceResult);
                // The symbol is joined with no separator in front of the formatted dividend: if
                // the symbol is "€" and Formatter.formatNumber returns "4.20", the text is
                // "€4.20".
                dividendText.setText(currency.concat(Formatter.formatNumber(raceDividend)));
            }
        }
    }
}
