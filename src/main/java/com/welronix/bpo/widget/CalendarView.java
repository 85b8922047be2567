/*
 * Shows a vertical list of ten month grids, from the current month onward, where the user picks a
 * future day. Each month item binds a label, seven Sunday-first weekday headers, blank
 * placeholders up to the weekday of the 1st, and one CalendarCellView per day. Tapping a later day
 * stores it in selectedDate, reports it through the callback and rebinds every month so the new
 * label appears. After enableRepaymentLabel(), days from today through the selected date are
 * highlighted. Each cell's CellType rounds the band where a week row, the month or the range
 * starts or ends.
 */
package com.welronix.bpo.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welronix.bpo.R;
import com.welronix.bpo.util.Formatter;

import java.util.Calendar;

public class CalendarView extends RecyclerView implements View.OnClickListener {
    /**
     * Sunday-first, matching Calendar.DAY_OF_WEEK where SUNDAY is 1; bindMonth relies on this
     * order to count placeholders.
     */
    private String[] weekDayLabels;
    private CalendarAdapter adapter;
    /**
     * Null until a future day is tapped; read by binding and by the range and edge checks.
     */
    private Calendar selectedDate = null;
    private boolean showRepaid;
    private OnChooseCalendarCallBack callBack;

    public CalendarView(Context context) {
        super(context);
        weekDayLabels = new String[]{"日", "一", "二", "三", "四", "五", "六"};
        setup(context);
    }

    public CalendarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        weekDayLabels = new String[]{"日", "一", "二", "三", "四", "五", "六"};
        setup(context);
    }

    public CalendarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        weekDayLabels = new String[]{"日", "一", "二", "三", "四", "五", "六"};
        setup(context);
    }

    private void setup(Context context) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        setLayoutManager(layoutManager);
        adapter = new CalendarAdapter();
        setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        
    }

    public void setOnChooseCalendarCallBack(OnChooseCalendarCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Shortens the selected-day label and turns on range highlighting, then rebinds all months so
     * existing cells pick up both changes.
     */
    public void enableRepaymentLabel() {
        showRepaid = true;
        adapter.notifyDataSetChanged();
    }

    class CalendarAdapter extends RecyclerView.Adapter {
        @Override
        public int getItemCount() {
            // A fixed ten items; position is the number of months after the current one, with 0
            // being this month.
            return 10;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because inflateHolder creates only CalendarViewHolder.
            bindMonth((CalendarViewHolder) holder, position);

        }


        public CalendarViewHolder inflateHolder(ViewGroup parent, int viewType) {
            return new CalendarViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.layout_calender_view, parent, false));
        }


        public void bindMonth(final CalendarViewHolder holder, int position) {
            // Starts from now plus position months, moved to day 1, and keeps the time of day of
            // the moment of binding, which the before/after checks below compare.
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.MONTH, position);
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            int firstDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
            CalendarCellView cell;
            holder.monthLabel.setText(Formatter.formatYearMonth(calendar.getTimeInMillis()));
            // Clearing first lets a recycled holder be rebound without leftover cells.
            holder.gridLayout.removeAllViews();

            for (int i = 0; i < weekDayLabels.length; i++) {
                cell = createCell(weekDayLabels[i], null);
                addCell(holder.gridLayout, cell, i);

            }
            // Covers placeholders plus days. For a 30-day month whose 1st has DAY_OF_WEEK 4, i
            // runs 0 to 32: indices 0 to 2 become blanks and 3 to 32 the days, each placed at i+7,
            // after the header row.
            for (int i = 0; i < calendar.getActualMaximum(Calendar.DAY_OF_MONTH) + firstDayOfWeek - 1; i++) {
                if (i < firstDayOfWeek - 1) {
                    View placeholder = new TextView(getContext());
                    addCell(holder.gridLayout, placeholder, i + 7);
                } else {

                    // Today and the selected day get text labels instead of numbers and no tag or
                    // click listener, so tapping them does nothing.
                    if (isSameDay(Calendar.getInstance(), calendar)) {
                        cell = createCell("借", calendar);
                    } else if (selectedDate != null && isSameDay(selectedDate, calendar)) {
                        cell = createCell(showRepaid ? "还" : "还款日", calendar);
                        cell.setTextColor(getResources().getColor(R.color.bC0));
                    } else {
                        cell = createCell("" + calendar.get(Calendar.DAY_OF_MONTH), calendar);
                        if (!isSameDay(calendar, Calendar.getInstance())) {
                            // Earlier days take color bC1 but stay clickable; onCellClicked
                            // rejects them.
                            if (calendar.before(Calendar.getInstance())) {
                                cell.setTextColor(getResources().getColor(R.color.bC1));
                            }
                        }
                        // A clone is needed because calendar keeps advancing through the month
                        // after this cell is built.
                        cell.setTag(calendar.clone());
                        final CalendarCellView clickedCell = cell;
                        cell.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                               onCellClicked(clickedCell, view);
                            }
                        });
                    }
                    // Highlighting needs both a selected date and enableRepaymentLabel(); the band
                    // shape comes from the type assigned in createCell.
                    if (selectedDate != null && showRepaid) {
                        if (isInRange(calendar)) {
                            cell.highlight();
                        }
                    }
                    addCell(holder.gridLayout, cell, i + 7);
                    // The last day does not advance, so calendar stays inside this month when the
                    // loop ends.
                    if (calendar.get(Calendar.DAY_OF_MONTH) != calendar.getActualMaximum(Calendar.DAY_OF_MONTH)) {
                        calendar.add(Calendar.DAY_OF_YEAR, 1);
                    }
                }
            }
        }
        /**
         * Accepts only days later than the current moment that are not today. A new selection
         * calls the callback first, then rebinds everything.
         */
        private void onCellClicked(CalendarCellView cell, View view) {
            Calendar c = (Calendar) cell.getTag();
            if (cell.getTag() != null && !isSameDay(Calendar.getInstance(), c) && Calendar.getInstance().before(c)) {
                selectedDate = c;
                if (callBack != null) {
                    callBack.onChoose(selectedDate);
                }
                notifyDataSetChanged();
            }
        }
        /**
         * Take today as Friday the 10th with the 14th selected. Friday is Left (today), Saturday
         * is Right, Sunday is Left, Monday is Middle and Tuesday is Right (selected). A day that
         * is both kinds of edge, such as a today that falls on a Saturday, is Single.
         */
        private CalendarCellView.CellType getCellType(Calendar c) {
            if (isLeftEdge(c)) {
                if (isRightEdge(c)) {
                    return CalendarCellView.CellType.Single;
                }
                return CalendarCellView.CellType.Left;
            } else {
                if (isRightEdge(c)) {
                    return CalendarCellView.CellType.Right;
                } else {
                    return CalendarCellView.CellType.Middle;
                }
            }
        }

        private boolean isLeftEdge(Calendar c) {
            return c.get(Calendar.DAY_OF_MONTH) == 1 || c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY || isSameDay(c, Calendar.getInstance());
        }

        private boolean isRightEdge(Calendar c) {
            return c.get(Calendar.DAY_OF_MONTH) == c.getActualMaximum(Calendar.DAY_OF_MONTH) ||
                    c.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY ||
                    (selectedDate != null && isSameDay(c, selectedDate));
        }

        /**
         * True for today, for the selected day, and for any moment strictly between now and the
         * selected date. Apart from the two same-day checks, full timestamps are compared.
         */
        private boolean isInRange(Calendar c) {
            if (isSameDay(Calendar.getInstance(), c)) {
                return true;
            }
            if (selectedDate != null && isSameDay(selectedDate, c)) {
                return true;
            }
            if (selectedDate != null && c.before(selectedDate) && c.after(Calendar.getInstance())) {
                return true;
            }
            return false;
        }

        /**
         * Compares year and day of year while ignoring time, so equal day numbers in different
         * years stay distinct.
         */
        private boolean isSameDay(Calendar c1, Calendar c2) {
            return (c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR)) && (c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR));
        }

        /**
         * Inserts at an explicit index, then adjusts the GridLayout params that addView assigned:
         * a bottom margin from bS8 and a width of one seventh of this list's current width.
         */
        private void addCell(GridLayout g, View cell, int index) {
            g.addView(cell, index);
            ((GridLayout.LayoutParams) cell.getLayoutParams()).bottomMargin = getResources().getDimensionPixelSize(R.dimen.bS8);
            ((GridLayout.LayoutParams) cell.getLayoutParams()).width = getWidth() / 7;
        }

        private CalendarCellView createCell(String content, Calendar c) {
            CalendarCellView cell;

            // A null date marks a header cell, which gets type None; day cells get their type from
            // the edge rules.
            cell = new CalendarCellView(getContext(), c == null ? CalendarCellView.CellType.None : getCellType(c));
            cell.setText(content);
            return cell;
        }


        class CalendarViewHolder extends RecyclerView.ViewHolder {
            TextView monthLabel;
            GridLayout gridLayout;

            public CalendarViewHolder(View itemView) {
                super(itemView);
                monthLabel = (TextView) itemView.findViewById(R.id.tvMonth);
                gridLayout = (GridLayout) itemView.findViewById(R.id.gridLayout);
            }
        }

    }

    public interface OnChooseCalendarCallBack {
        void onChoose(Calendar c);
    }
}
