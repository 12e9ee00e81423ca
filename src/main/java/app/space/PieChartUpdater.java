/*
 * Fills the dashboard pie chart with three slices, for files, other used space and free space. The
 * slices come from the byte count of the scanned files and the storage root's free and total
 * space. The total is stored on the fragment as lastSize and shown as the chart's center text.
 * Values are given in decimal gigabytes. The chart animates only while the fragment's scanning
 * flag is set, and the run then clears that flag.
 */
package app.space;

import android.graphics.Color;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.utils.MPPointF;
import com.zenrefen.xbcleaner.ui.spacefragment.DashboardFragment;

import app.filebrowser.FileStore;
import app.util.AppUtils;

import java.util.ArrayList;

public class PieChartUpdater implements Runnable {
    /**
     * Bytes taken by files, supplied by the caller; this becomes the first slice.
     */
    public final long fileBytes;
    public final DashboardFragment fragment;
    public PieChartUpdater(DashboardFragment fragment,long fileBytes){
        this.fragment = fragment;
        this.fileBytes=fileBytes;
    }
    @Override
    public void run() {
        long free = FileStore.storageRoot.getFreeSpace();
        fragment.lastSize = FileStore.storageRoot.getTotalSpace();
        long totalSpace = fragment.lastSize;

        ArrayList<PieEntry> entries = new ArrayList<>();
        // Each value is bytes divided by 1000 three times, giving decimal gigabytes: 2500000000
        // bytes gives 2.5.
        entries.add(new PieEntry(fileBytes*1f/1000/1000/1000, "文件", null));
        // The middle slice, labelled as software, is the used space not counted as files: with 64
        // GB total, 10 GB of files and 20 GB free it is 34.
        entries.add(new PieEntry((totalSpace-fileBytes-free)*1f/1000/1000/1000,"软件", null));
        entries.add(new PieEntry(free*1f/1000/1000/1000, "剩余", null));
        PieDataSet dataSet = new PieDataSet(entries, null);
        // 设置饼图之间的间隙
        dataSet.setDrawIcons(false);
        dataSet.setSliceSpace(3f);
        dataSet.setIconsOffset(new MPPointF(0f, 40f));
        //设置饼图离中心的距离
        dataSet.setSelectionShift(5f);

        //设置各区域颜色
        ArrayList<Integer> colors = new ArrayList<Integer>();
        // Colors are applied in entry order, so the first goes to files, the second to software
        // and the third to free space.
        colors.add(Color.parseColor("#ffba1b"));
        colors.add(Color.parseColor("#26a69a"));
        colors.add(Color.parseColor("#58b9ec"));
        dataSet.setColors(colors);
        //设置图例不显示
        fragment.pieChart.getLegend().setEnabled(false);
        //设置中心文本
        fragment.pieChart.setCenterText(DashboardFragment.buildGrayText(fragment, "总\n" + AppUtils.formatSize(fragment.lastSize)));
        //设置描述不显示
        fragment.pieChart.getDescription().setEnabled(false);

        //饼图上字体的设置
        PieData pieData = new PieData(dataSet);

        PercentFormatter percentFormatter = new PercentFormatter(fragment.pieChart);
        // Each of these three loops walks the data's sets, and the PieData here holds only the
        // single dataSet built above.
        for (IDataSet set : pieData.getDataSets()) {
            // 将使用百分比
            set.setValueFormatter(percentFormatter);
        }
        for (IDataSet set : pieData.getDataSets()) {
            // 修改字体大小
            set.setValueTextSize(11f);
        }
        for (IDataSet set : pieData.getDataSets()) {
            // 修饰字体颜色
            set.setValueTextColor(Color.WHITE);
        }

        fragment.pieChart.setData(pieData);
        // undo 所有高亮
        PieChart chart = fragment.pieChart;
        // Clearing highlights drops any slice that was selected against the previous data before
        // the redraw.
        chart.highlightValues(null);
        chart.invalidate();

        //第一次执行的时候有动画效果
        if(fragment.scanning){
            // Both phases share one linear interpolator and an 800 ms duration, so the sweep and
            // the growth finish together.
            fragment.pieChart.animateXY(800, 800);
            // Cleared so that later updates redraw the chart without replaying the animation.
            fragment.scanning=false;
        }

        fragment.pieChart.invalidate();
    }
}
