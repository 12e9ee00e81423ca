/*
 * Shows one folder, taken from the "folder_path" extra, as a three-column grid backed by
 * FileGridAdapter. Back and outside taps close the screen with a zoom-out only when the adapter is
 * showing that starting folder. Otherwise back pops the last FileStat from pathHistory, which is
 * used as a stack read from its end. It then reloads that entry's path and restores its scroll
 * position and pixel offset.
 */
package com.zenrefen.xbcleaner;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.filebrowser.FileGridAdapter;
import app.file.list.FileStat;

import java.util.LinkedList;

public class FolderPopupActivity extends AppCompatActivity {

    public FileGridAdapter adapter;
    public LinkedList<FileStat> pathHistory=new LinkedList<>();
    public GridLayoutManager gridLayoutManager;
    public RecyclerView recyclerView;
    public String folderPath;

    @Override
    public void onBackPressed() {
        // The root check comes first: at the starting folder the screen closes even if history
        // entries remain. If the adapter is elsewhere and the history is empty, back does nothing.
        if(adapter.currentPath.equals(folderPath)) {
            finish();
            overridePendingTransition(0,R.anim.zoom_exit);
        } else if(pathHistory.size()!=0){
            FileStat fileStat=pathHistory.removeLast();
            String path = fileStat.path;
            Log.e("TAG","返回："+path);
            adapter.loadFolder(path);
            recyclerView.stopScroll();
            // The scroll is stopped first so that a fling still running cannot move the list away
            // from the restored position and offset.
            gridLayoutManager.scrollToPositionWithOffset(fileStat.position,fileStat.offset);

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_folder_popup);
        // A tap on the surrounding layout closes only at the starting folder; inside a subfolder
        // such taps are ignored.
        findViewById(R.id.out_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(adapter.currentPath.equals(folderPath)) {
                    finish();
                    overridePendingTransition(0,R.anim.zoom_exit);
                }
            }
        });

        recyclerView = findViewById(R.id.recycler_view);
        gridLayoutManager = new GridLayoutManager(this,3);
        recyclerView.setLayoutManager(gridLayoutManager);
        adapter = new FileGridAdapter(this);
        recyclerView.setAdapter(adapter);

        folderPath = getIntent().getStringExtra("folder_path");
        adapter.loadFolder(folderPath);
    }
}
