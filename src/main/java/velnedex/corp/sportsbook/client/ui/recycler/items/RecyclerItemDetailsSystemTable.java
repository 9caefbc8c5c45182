/*
 * Renders a bet-system grid. A fixed title column lists a header plus one row per pick in the
 * data, and a horizontal inner RecyclerView supplies one column per status entry, each holding a
 * number cell and one cell per pick. A cell is marked when the pick's index list contains that
 * column's position, and it then shows the column's settlement status as an icon or as cancelled
 * text. Cell borders come from TableItemBackground, a custom drawable that strokes only the edges
 * and rounded corners that suit the cell's place in the grid. Each outer bind rebuilds the title
 * column and refreshes the shared TableAdapter, which reads mData at bind time, and an optional
 * listener is told to disable swipe-back while a finger is on the table.
 */
package velnedex.corp.sportsbook.client.ui.recycler.items;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Size;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ui.UiTools;
import velnedex.corp.sportsbook.client.ui.view.BaseTextView;
import velnedex.corp.sportsbook.core.Formatter;
import velnedex.corp.sportsbook.core.data.MyBetDetailSystemTableItemData;
import velnedex.corp.sportsbook.core.my_bets.data.MyBetSettlementStatus;

import java.util.HashMap;
import java.util.Map;

public class RecyclerItemDetailsSystemTable<VH extends RecyclerItemDetailsSystemTable.Holder> implements RecyclerItem<VH> {

    private final Context                          mContext;
    private final ContextThemeWrapper              mContextWrapper;
    private final String                           mBetTitle;
    private final int                              mDefaultTextColor;
    /**
     * Read once from the constructor's data: the title column rows, each column holder's cell
     * array and the bind loops all use this count, and updateData does not change it.
     */
    private final int                              mBetsCount;
    /**
     * One background per grid position, built once; every cell without a status icon reuses the
     * instance for its position.
     */
    private final Map<TableItemBackground.Position, TableItemBackground> itemBackgroundMap;
    private MyBetDetailSystemTableItemData         mData;
    private final int                              mRawCellWidth;
    private final int                              mTitleCellWidth;
    private final int                              mCellHeight;
    /**
     * A single adapter instance per item, so rebinding the same holder only notifies it instead of
     * replacing it.
     */
    private final RecyclerItemDetailsSystemTable<VH>.TableAdapter mTableAdapter;
    /**
     * Optional; while null, onBindViewHolder installs no touch listener.
     */
    private       SwipeBackListener                mSwipeBackListener;

    public RecyclerItemDetailsSystemTable(Context context, MyBetDetailSystemTableItemData data) {
        mContext = context;
        mData = data;
        mBetsCount = mData.tableItemData.size();
        mRawCellWidth = mContext.getResources().getDimensionPixelOffset(R.dimen.dashboards_details_cell_width);
        mTitleCellWidth = mContext.getResources().getDimensionPixelOffset(R.dimen.dashboards_details_title_cell_width);
        mCellHeight = mContext.getResources().getDimensionPixelOffset(R.dimen.dashboards_details_cell_height);
        mBetTitle = mContext.getString(R.string.my_bets_details_combination_pick);
        mDefaultTextColor = ContextCompat.getColor(mContext, R.color.sb_colour8);
        // Themed context so title cells created by addTitleCellView take their defaults from the
        // RecyclerSystemTableTitleCell style.
        mContextWrapper = new ContextThemeWrapper(mContext, R.style.RecyclerSystemTableTitleCell);
        itemBackgroundMap = new HashMap<TableItemBackground.Position, TableItemBackground>() {{
            put(TableItemBackground.Position.START_TOP, new TableItemBackground(context, TableItemBackground.Position.START_TOP));
            put(TableItemBackground.Position.START_MIDDLE, new TableItemBackground(context, TableItemBackground.Position.START_MIDDLE));
            put(TableItemBackground.Position.START_BOTTOM, new TableItemBackground(context, TableItemBackground.Position.START_BOTTOM));
            put(TableItemBackground.Position.MIDDLE_TOP, new TableItemBackground(context, TableItemBackground.Position.MIDDLE_TOP));
            put(TableItemBackground.Position.MIDDLE, new TableItemBackground(context, TableItemBackground.Position.MIDDLE));
            put(TableItemBackground.Position.MIDDLE_BOTTOM, new TableItemBackground(context, TableItemBackground.Position.MIDDLE_BOTTOM));
            put(TableItemBackground.Position.END_TOP, new TableItemBackground(context, TableItemBackground.Position.END_TOP));
            put(TableItemBackground.Position.END_MIDDLE, new TableItemBackground(context, TableItemBackground.Position.END_MIDDLE));
            put(TableItemBackground.Position.END_BOTTOM, new TableItemBackground(context, TableItemBackground.Position.END_BOTTOM));
        }};
        mTableAdapter = new TableAdapter();
    }

    /**
     * Only swaps the data reference; the grid shows it on the next onBindViewHolder, which
     * notifies the already attached adapter.
     */
    public void updateData(MyBetDetailSystemTableItemData data) {
        mData = data;
    }

    public void setSwipeBackListener(SwipeBackListener listener) {
        mSwipeBackListener = listener;
    }

    @Override
    public RecyclerItemType getType() {
        return RecyclerItemType.MY_DASHBOARD_DETAILS_SYSTEM_TABLE;
    }

    @Override
    public String getId() {
        return mData.getId();
    }

    @Override
    public void onBindViewHolder(VH holder, int position, RecyclerView recycler) {
        holder.mTitle.setText(mData.title);
        createTitlePicks(holder);

        // Setting the adapter already binds every column, so an explicit notify is needed only
        // when the holder still has this item's adapter from an earlier bind.
        RecyclerView.Adapter<?> adapter = holder.mRecycler.getAdapter();
        if (adapter != mTableAdapter)
            holder.mRecycler.setAdapter(mTableAdapter);
        else
            mTableAdapter.notifyDataSetChanged();
        if (mSwipeBackListener != null)
            holder.mRecycler.setOnTouchListener((v, event) -> {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        mSwipeBackListener.onSwipeBackAvailabilityChanged(true);
                        break;
                    default:
                        mSwipeBackListener.onSwipeBackAvailabilityChanged(false);
                }
                return false;
            });
    }


    /**
     * Maps a settlement status to a cell icon; -1 means no icon (CANCELED, NON_RUNNER and any
     * unlisted status) and makes setStatusCellView fall back to getStatusText.
     */
    private int getStatusIconRes(MyBetSettlementStatus status) {
        switch (status){
            case HALF_WON:
            case HALF_LOST:
            case WON_DEAD_HEAT:
            case DRAW:
            case PLACE_DEAD_HEAT:
            case PLACED:
            case WON:
            case CASHED_OUT:
                return R.drawable.ic_tablecheck;
            case LOST:
                return R.drawable.ic_tablecrossred;
            case OPEN:
            case UNDEFINED:
                return  R.drawable.ic_tabledash;
            case CANCELED:
            case NON_RUNNER:
            default:
                return -1;
        }
    }

    /**
     * Returns the cancelled label for NON_RUNNER and CANCELED and an empty string otherwise; the
     * caller shows nothing for empty.
     */
    private String getStatusText(MyBetSettlementStatus status) {
        switch (status) {
            case NON_RUNNER:
            case CANCELED:
                return mContext.getResources().getString(R.string.system_table_cancelled);
            default:
                return "";
        }
    }


    /**
     * Rebuilds the fixed left column: a START_TOP header cell, then one row per pick labelled by
     * replacing {number} in the pick title with its 1-based number. With three picks, rows 1 and 2
     * get START_MIDDLE and row 3 gets START_BOTTOM; with no picks only the header is added.
     */
    private void createTitlePicks(VH holder) {
        Context context = holder.itemView.getContext();
        LinearLayout column = holder.mTitleColumn;
        // Holders are reused across binds, so old title cells are cleared first or they would pile
        // up.
        column.removeAllViews();
        // add hint
        int line = 0;
        View title = addTitleCellView(column, line++, context.getString(R.string.my_bets_details_combination_picks));
        setItemBackground(title, TableItemBackground.Position.START_TOP);

        // After removeAllViews the header is child 0, so pick rows start at index 1.
        line = column.indexOfChild(title)+1;

        for (int i = 0; i < mBetsCount; i++) {
            title = addTitleCellView(column, line + i, mBetTitle.replace("{number}", String.valueOf(i + 1)));
            setItemBackground(title, i + 1 == mBetsCount ? TableItemBackground.Position.START_BOTTOM : TableItemBackground.Position.START_MIDDLE);
        }

    }


    private LinearLayout.LayoutParams getCellLayoutParams(int width) {
        return new LinearLayout.LayoutParams(width, mCellHeight);
    }

    /**
     * Title cells use the fixed title width and the shared cell height, and are inserted at the
     * given index in the column.
     */
    private View addTitleCellView(final ViewGroup parent, int index, String text) {
        TextView view = new BaseTextView(mContextWrapper, null, R.style.RecyclerSystemTableTitleCell);
        addCellView(parent, view, mTitleCellWidth, index, R.style.RecyclerSystemTableTitleCell, text);
        return view;
    }

    /**
     * Appends (index -1) a fixed-width cell to a column; value picks RecyclerSystemTableCell for
     * pick cells and RecyclerSystemTableCellText for the number cell.
     */
    private void addRawCellView(ViewGroup rawView, TextView cellView, String text, int color, boolean value) {
        addCellView(rawView, cellView, mRawCellWidth, -1, value ? R.style.RecyclerSystemTableCell : R.style.RecyclerSystemTableCellText, text);
        // Colour and centring are applied after the text appearance so the passed colour takes
        // precedence over any the style sets.
        cellView.setTextColor(color);
        cellView.setGravity(Gravity.CENTER);
    }

    private void addCellView(ViewGroup parent, TextView cellView, int cellWidth, int index, int textAppearance, String text) {
        parent.addView(cellView, index, getCellLayoutParams(cellWidth));
        UiTools.setTextAppearance(cellView, textAppearance);
        cellView.setText(text);
    }

    // Set background
    private void setItemBackground(View view, TableItemBackground.Position position) {
        // The same drawable instance goes on every view with this position.
        ViewCompat.setBackground(view, itemBackgroundMap.get(position));
    }

    // Set Status on BG
    private void setStatusCellView(TextView view, MyBetSettlementStatus status, TableItemBackground.Position position) {
        // Text is cleared first because cell views are recycled between columns and may still show
        // an earlier label.
        view.setText("");
        int imageRes = getStatusIconRes(status);
        Drawable bg = null;
        // With an icon, a fresh background for the same position is built instead of changing the
        // shared map instance, since setDrawable on that one would show the icon in every cell
        // using the position.
        if(imageRes != -1){
            TableItemBackground bgNew = itemBackgroundMap.get(position);
            if(bgNew != null) {
                bgNew = new TableItemBackground(mContext, bgNew.getPosition());
                bgNew.setDrawable(ContextCompat.getDrawable(view.getContext(), imageRes));
                bg = bgNew;
            }
        } else {
            // No icon: NON_RUNNER and CANCELED show the cancelled label in colour5 at the 16
            // text-size dimension, in pixels; any other such status leaves the cell blank.
            String text = getStatusText(status);
            if (!text.isEmpty()) {
                view.setText(text);
                view.setTextColor(ContextCompat.getColor(mContext, R.color.sb_colour5));
                view.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        mContext.getResources().getDimension(R.dimen.text_size_16));
            }
        }
        // Falls back to the shared border-only background when no icon background was built.
        ViewCompat.setBackground(view, bg == null ? itemBackgroundMap.get(position) : bg);
    }

    /**
     * Border drawable for one grid cell: its position decides which edges, dividers and rounded
     * corners are stroked, and an optional icon is drawn centred on top; alpha and colour filter
     * calls have no effect.
     */
    public static class TableItemBackground extends Drawable {
        public enum Position {
            START_TOP, START_MIDDLE, START_BOTTOM,
            MIDDLE_TOP, MIDDLE, MIDDLE_BOTTOM,
            END_TOP, END_MIDDLE, END_BOTTOM
        }

        /**
         * Reused on every draw and reset afterwards.
         */
        private final Path path;
        private final Position position;
        private final Paint paint;
        private final float radius;
        private final float diameter;
        /**
         * Gap left at the top and bottom of the short divider drawn on a cell's end edge.
         */
        private final int strokeSpace;
        private final int strokeWidth;
        /**
         * Integer half of the stroke width: a 1px stroke gives 0, a 3px stroke gives 1.
         */
        private final int strokeWidthHalf;
        private final int strokeColor;
        private final Size iconSize;
        private Drawable drawable;

        private TableItemBackground(Context context, Position position) {
            this.position = position;
            this.path = new Path();
            path.setFillType(Path.FillType.EVEN_ODD);
            this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            this.radius = context.getResources().getDimensionPixelSize(R.dimen.my_bets_system_table_radius);
            this.diameter = radius * 2;
            this.strokeSpace = UiTools.getPixelForDp(context, 6);
            this.strokeWidth = UiTools.getPixelForDp(context, 1);
            this.strokeWidthHalf = strokeWidth / 2;
            this.strokeColor = ContextCompat.getColor(context, R.color.sb_colour4);
            this.iconSize = new Size(context.getResources().getDimensionPixelSize(R.dimen.my_bets_system_table_icon_width),
                    context.getResources().getDimensionPixelSize(R.dimen.my_bets_system_table_icon_height));
            drawable = null;
        }

        @Override
        public void draw(@NonNull Canvas canvas) {

            Rect bounds = getBounds();
            // Edges are pulled in by half the stroke so lines centred on them stay inside the
            // bounds.
            int start = bounds.left + strokeWidthHalf;
            int top = bounds.top + strokeWidthHalf;
            int end = bounds.right - strokeWidthHalf;
            int bottom = bounds.bottom - strokeWidthHalf;
            // Start cells stroke the left edge, top cells the top edge, end cells the full right
            // edge, and every position strokes its bottom edge; non-end cells draw only a short
            // right divider inset by strokeSpace from top and bottom.
            switch (position) {
                case START_TOP:
                    path.moveTo(radius, top);
                    path.lineTo(bounds.right, top);
                    path.moveTo(end, strokeSpace);
                    path.lineTo(end, bottom - strokeSpace);
                    path.moveTo(bounds.right, bottom);
                    path.lineTo(start, bottom);
                    path.lineTo(start, radius);
                    // Quarter arc from 180° sweeping 90° draws the rounded top-left corner up to
                    // the top edge.
                    path.arcTo(start, top, diameter, diameter, 180, 90, false);
                    break;
                case START_MIDDLE:
                    path.moveTo(start, bounds.top);
                    path.lineTo(start, bottom);
                    path.lineTo(bounds.right, bottom);
                    path.moveTo(end, bottom - strokeSpace);
                    path.lineTo(end, strokeSpace);
                    break;
                case START_BOTTOM:
                    path.moveTo(end, strokeSpace);
                    path.lineTo(end, bottom - strokeSpace);
                    path.moveTo(bounds.right, bottom);
                    path.lineTo(radius, bottom);
                    // forceMoveTo true starts the bottom-left corner arc as a new contour instead
                    // of joining it to the bottom line.
                    path.arcTo(start, bottom - diameter, diameter, bottom, 90, 90, true);
                    path.lineTo(start, bounds.top);
                    break;
                case MIDDLE_TOP:
                    path.moveTo(bounds.left, top);
                    path.lineTo(bounds.right, top);
                    path.moveTo(end, strokeSpace);
                    path.lineTo(end, bottom - strokeSpace);
                    path.moveTo(bounds.right, bottom);
                    path.lineTo(bounds.left, bottom);
                    break;
                case MIDDLE:
                // MIDDLE_BOTTOM is stroked exactly like MIDDLE.
                case MIDDLE_BOTTOM:
                    path.moveTo(end, strokeSpace);
                    path.lineTo(end, bottom - strokeSpace);
                    path.moveTo(bounds.right, bottom);
                    path.lineTo(bounds.left, bottom);
                    break;
                case END_TOP:
                    path.moveTo(bounds.left, top);
                    path.lineTo(end - radius, top);
                    // Top-right corner: an arc from 270° sweeping 90° turns from the top edge down
                    // into the right edge.
                    path.arcTo(end - diameter, top, end, diameter, 270, 90, false);
                    path.lineTo(end, bottom);
                    path.lineTo(bounds.left, bottom);
                    break;
                case END_MIDDLE:
                    path.moveTo(end, bounds.top);
                    path.lineTo(end, bottom);
                    path.lineTo(bounds.left, bottom);
                    break;
                case END_BOTTOM:
                    path.moveTo(end, bounds.top);
                    path.lineTo(end, bottom - radius);
                    // Bottom-right corner: an arc from 0° sweeping 90° turns from the right edge
                    // into the bottom edge.
                    path.arcTo(end - diameter, bottom - diameter, end, bottom, 0, 90, false);
                    path.lineTo(bounds.left, bottom);
                    break;
            }
            paint.setColor(strokeColor);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            canvas.drawPath(path, paint);
            // Clearing the reused path keeps these segments from being stroked again on the next
            // draw.
            path.reset();

            // Draw drawable
            if (drawable != null) {
                Rect d = new Rect(bounds);
                // Insetting by half the size difference centres the icon: a 100×60 cell with a
                // 24×24 icon is inset by 38 and 18, leaving 24×24 in the middle; a cell smaller
                // than the icon gives a negative inset, which enlarges the rectangle.
                d.inset((d.width() - iconSize.getWidth()) /2, (d.height() - iconSize.getHeight()) / 2);
                drawable.setBounds(d);
                drawable.draw(canvas);
            }
        }

        public void setDrawable(Drawable drawable) {
            this.drawable = drawable;
        }

        @Override
        public void setAlpha(int i) {
        }

        @Override
        public void setColorFilter(@Nullable ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            return PixelFormat.UNKNOWN;
        }

        Position getPosition() {
            return position;
        }
    }

    /**
     * mInitialLinesCount records how many children the title column had when the holder was
     * created.
     */
    static class Holder extends TypedViewHolder {
        final TextView           mTitle;
        final RecyclerView       mRecycler;
        final LinearLayout       mTitleColumn;
        final int                mInitialLinesCount;

        public Holder(View itemView, RecyclerItemType type) {
            super(itemView, type);
            mRecycler = itemView.findViewById(R.id.recycler_item_system_table_recycler);
            // Horizontal layout so the status columns scroll sideways.
            mRecycler.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
            mTitle = itemView.findViewById(R.id.recycler_item_system_table_title);
            mTitleColumn = itemView.findViewById(R.id.recycler_item_system_table_title_column);
            mInitialLinesCount = mTitleColumn.getChildCount();
        }
    }

    /**
     * Told false while a touch on the table is in progress and true when it ends, as wired in
     * onBindViewHolder.
     */
    public interface SwipeBackListener {
        void onSwipeBackAvailabilityChanged(boolean enabled);
    }

    /**
     * Supplies the status columns: one per statusList entry, each filled from mData at bind time.
     */
    private class TableAdapter extends RecyclerView.Adapter<RecyclerItemDetailsSystemTable<VH>.TableAdapter.ColumnHolder> {

        @Override
        public ColumnHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every column has the same shape, a number cell above one cell per pick, created once
            // here and only filled in onBindViewHolder.
            LinearLayout column = new LinearLayout(mContext);
            RecyclerItemDetailsSystemTable<VH>.TableAdapter.ColumnHolder holder = new ColumnHolder(column);
            column.setOrientation(LinearLayout.VERTICAL);
            column.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            // Add number view
            holder.numberView = new BaseTextView(mContext);
            addRawCellView(column, holder.numberView, "", mDefaultTextColor, false);
            // Add row views
            holder.cells = new TextView[mBetsCount];
            for (int i = 0; i < mBetsCount; i++) {
                holder.cells[i] = new BaseTextView(mContext);
                addRawCellView(column, holder.cells[i], "", mDefaultTextColor, true);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerItemDetailsSystemTable<VH>.TableAdapter.ColumnHolder holder, int position) {
            // The last column uses END_* backgrounds to close the table's right edge with rounded
            // corners; other columns use MIDDLE_TOP for the number cell and MIDDLE for pick cells.
            boolean lastPosition = position == getItemCount() - 1;
            holder.numberView.setText(Formatter.formatCount(position + 1));
            setItemBackground(holder.numberView, lastPosition ? TableItemBackground.Position.END_TOP : TableItemBackground.Position.MIDDLE_TOP);
            for (int i = 0; i < mBetsCount; i++) {
                final MyBetDetailSystemTableItemData.TableItemData dataItem = mData.tableItemData.get(i);
                final TextView cell = holder.cells[i];
                boolean ticked = false;
                // Linear search of the pick's index list for this column: with indexes {0, 2} the
                // pick is marked in columns 0 and 2 only.
                for (int index : dataItem.indexes) {
                    if (index == position) {
                        ticked = true;
                        break;
                    }
                }
                if (ticked) {
                    // The status comes from the column, not the row, so every marked cell in a
                    // column shows the same status.
                    final MyBetSettlementStatus status = mData.statusList.get(position);
                    // With three picks and four columns, column 3 gives rows 0 and 1 END_MIDDLE
                    // and row 2 END_BOTTOM, while columns 0 to 2 use MIDDLE throughout.
                    TableItemBackground.Position pos = (i == mBetsCount - 1 && lastPosition) ? TableItemBackground.Position.END_BOTTOM : lastPosition ? TableItemBackground.Position.END_MIDDLE : TableItemBackground.Position.MIDDLE;
                    setStatusCellView(cell, status, pos);
                } else {
                    // Unmarked cells are cleared because holders are recycled across columns.
                    cell.setText("");
                    setItemBackground(cell, (i == mBetsCount - 1 && lastPosition) ? TableItemBackground.Position.END_BOTTOM : lastPosition ? TableItemBackground.Position.END_MIDDLE : TableItemBackground.Position.MIDDLE);
                }
            }
        }

        @Override
        public int getItemCount() {
            // No columns when there is no data or no status list.
            return (mData == null || mData.statusList == null) ? 0 : mData.statusList.size();
        }

        private final class ColumnHolder extends RecyclerView.ViewHolder {
            TextView numberView;
            TextView[] cells;

            ColumnHolder(LinearLayout layout) {
                super(layout);
            }
        }
    }
}
