package app.space;

import android.animation.ObjectAnimator;
import android.graphics.Color;

import com.github.mikephil.charting.charts.PieChart;
import com.zenrefen.xbcleaner.ui.spacefragment.DashboardFragment;

import app.filebrowser.FileStore;
import app.util.AppUtils;
import j.d.a.a.a.b;
import j.d.a.a.d.f;
import j.d.a.a.d.g;
import j.d.a.a.d.h_2;
import j.d.a.a.g.a.d;
import j.d.a.a.j.c;
import j.d.a.a.j.e;

import java.util.ArrayList;

/**
 * Rebuilds the storage pie chart with three slices, files, apps and free space, all measured on
 * FileStore.storageRoot.
 */
public class PieChartUpdater implements Runnable {
    public final long fileBytes;
    public final DashboardFragment fragment;
    public PieChartUpdater(DashboardFragment fragment,long fileBytes){
        this.fragment = fragment;
        this.fileBytes=fileBytes;
    }
    @Override
    public void run() {
        long free = FileStore.storageRoot.getFreeSpace();
        // Total space is kept on the fragment as lastSize, and the centre text below reads it.
        fragment.lastSize = FileStore.storageRoot.getTotalSpace();
        long mMemory = fragment.lastSize;

        ArrayList<h_2> yVals1 = new ArrayList<>();
        // Byte counts become decimal gigabytes: 2,500,000,000 bytes gives 2.5.
        yVals1.add(new h_2(fileBytes*1f/1000/1000/1000, "文件", null));
        // The apps slice is whatever is neither counted files nor free. With 64 GB total, 20 GB of
        // files and 14 GB free, it is 30 GB.
        yVals1.add(new h_2((mMemory-fileBytes-free)*1f/1000/1000/1000,"软件", null));
        yVals1.add(new h_2(free*1f/1000/1000/1000, "剩余", null));
        g dataSet = new g(yVals1, null);
        // 设置饼图之间的间隙
        dataSet.k = false;
        dataSet.t = e.d(3f);
        c iconsOffset = new c(0f, 40f);
        c offset = dataSet.l;
        offset.b = iconsOffset.b;
        offset.c = iconsOffset.c;
        //设置饼图离中心的距离
        dataSet.u = e.d(5f);

        //设置各区域颜色
        ArrayList<Integer> colors = new ArrayList<Integer>();
        // Colours match the slices by order: files, apps, free.
        colors.add(Color.parseColor("#ffba1b"));
        colors.add(Color.parseColor("#26a69a"));
        colors.add(Color.parseColor("#58b9ec"));
        dataSet.a_3 = colors;
        //设置图例不显示
        fragment.pieChart.getLegend().a_3 = false;
        //设置中心文本
        fragment.pieChart.setCenterText(DashboardFragment.buildGrayText(fragment, "总\n" + AppUtils.formatSize(fragment.lastSize)));
        //设置描述不显示
        fragment.pieChart.getDescription().a_3 = false;

        //饼图上字体的设置
        j.d.a.a.d.c pieData = new f(dataSet);

        j.d.a.a.e.c percentFormatter = new j.d.a.a.e.c(fragment.pieChart);
        for (Object item : pieData.i) {
            d set = (d) item;
            // 将使用百分比
            set.J(percentFormatter);
        }
        for (Object item : pieData.i) {
            d set = (d) item;
            // 修改字体大小
            set.S(11f);
        }
        for (Object item : pieData.i) {
            d set = (d) item;
            // 修饰字体颜色
            set.y(Color.WHITE);
        }

        fragment.pieChart.setData((f) pieData);
        // undo 所有高亮
        PieChart chart = fragment.pieChart;
        chart.E = null;
        chart.setLastHighlighted(null);
        chart.invalidate();

        //第一次执行的时候有动画效果
        if(fragment.scanning){
            j.d.a.a.a.a pieChartAnimator = fragment.pieChart.y;
            // Both phases share one interpolator and an 800 ms duration, so the sweep and the
            // growth finish together.
            b.d animateInterpolator= b.a;
            ObjectAnimator animatorX = ObjectAnimator.ofFloat(pieChartAnimator, "phaseX", 0.0f, 1.0f);
            animatorX.setInterpolator(animateInterpolator);
            animatorX.setDuration(800);
            //y轴的动画
            ObjectAnimator animatorY = ObjectAnimator.ofFloat(pieChartAnimator, "phaseY", 0.0f, 1.0f);
            animatorY.setInterpolator(animateInterpolator);
            animatorY.setDuration(800);
            animatorY.addUpdateListener(pieChartAnimator.a);
            //启动动画
            animatorX.start();
            animatorY.start();
            fragment.scanning=false;
        }

        fragment.pieChart.invalidate();
    }
}
