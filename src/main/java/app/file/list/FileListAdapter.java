/*
 * RecyclerView adapter for one folder's contents. loadDirectory fills items with pinned entries
 * first, then sorted folders, then sorted files. onBindViewHolder draws each row and attaches
 * fresh listeners that hold the adapter, the item and its bound position. Those listeners read and
 * change the shared state here, chiefly items, selectionMode and tempMode, and call back into
 * openDirectory and the notify methods. Row subtitles combine modification date, item count and
 * size, with folder sizes taken from FileStore's scan index when it is ready.
 */
package app.file.list;

import android.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrefen.xbcleaner.R;
import com.zenrefen.xbcleaner.ui.filesortfragment.FileSortFragment;

import app.filebrowser.FileStore;
import app.main.storage.IconLoader;
import app.main.storage.Preferences;
import app.helper.StringBuilderUtils;
import app.util.AppUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 这是每条文件或文件夹的适配器
 */
public class FileListAdapter extends RecyclerView.Adapter {

    /** This screen's own format, created on first use. */
    public static SimpleDateFormat dateFormat;

    /**
     * loadDirectory replaces this list rather than clearing it; the listeners reach it through
     * adapter.items at click time.
     */
    public List<FileItem> items = new ArrayList<>();

    public FileSortFragment fragment;

    public boolean tempMode = false;//是否是需要加入临时清理的模式

    /**
     * When true, rows show checkboxes and a tap flips selection instead of opening; a long press
     * turns it on.
     */
    public boolean selectionMode=false;

    /**
     * Shows each row's absolute path under its name.
     */
    public boolean showPath =false;

    /**
     * Read from preferences once, when the adapter is built. It governs both loadDirectory's
     * listing and the folder item counts.
     */
    public boolean showHidden =Preferences.prefs.getBoolean("show_hidden_file", false);

    /**
     * Filled by collectFiles, which only ever appends to it.
     */
    public List<FileItem> allFiles=new ArrayList<>();

    public FileListAdapter(FileSortFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is a folder and 1 a file; onCreateViewHolder picks the layout by the same values.
        return items.get(position).file.isDirectory() ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater;
        View view;

        if (viewType == 0) {
            inflater = LayoutInflater.from(parent.getContext());
            view = inflater.inflate(R.layout.item_folder, parent, false);
        } else {
            inflater = LayoutInflater.from(parent.getContext());
            view = inflater.inflate(R.layout.item_file, parent, false);
        }

        // Both layouts share FileViewHolder, so each layout must contain every id it looks up,
        // because binding uses all of them.
        return new FileViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        FileViewHolder viewHolder= (FileViewHolder) holder;
        FileItem fileItem=items.get(position);
        final File file=fileItem.file;

        //加载遮罩
        if(FileStore.pinnedPaths.contains(file.getAbsolutePath())){
            // Every visibility is set on both branches, since a recycled holder keeps whatever the
            // previous row set.
            viewHolder.maskView.setVisibility(View.VISIBLE);
        }else{
            viewHolder.maskView.setVisibility(View.GONE);
        }
        //设置icon
        IconLoader.loadIcon(viewHolder.iconView,file);
        //设置文件名
        viewHolder.nameView.setText(file.getName());

        //获取修改时间
        long lastModified=file.lastModified();
        // Created once and kept in a static field, so every adapter shares it; the pattern gives
        // year/month/day.
        if(dateFormat==null){
            dateFormat=new SimpleDateFormat("yyyy/MM/dd");
        }
        // The subtitle is built up in order: date and dash, then folder count, then size.
        String msg=""+ dateFormat.format(lastModified)+" - ";

        //获取文件夹里有多少文件
        if(file.isDirectory()){
            int count=0;
            // Unreadable folders show the no-access label and no count.
            if(AppUtils.canAccess(file)){
                // count includes hidden entries. shownCount drops names starting with a dot when
                // hidden files are off. The empty label follows count, while the number shown
                // follows shownCount.
                if(file.list()!=null)
                    count=file.list().length;
                int shownCount=count;
                if(!showHidden){
                    shownCount=file.list()!=null?file.list(new HiddenFileFilter(this)).length:0;
                }
                if(count==0){
                    msg=StringBuilderUtils.appendText(StringBuilderUtils.newBuilder(msg).append("空文件夹").toString()," ");
                }else {
                    msg=StringBuilderUtils.appendText(msg+shownCount+"项"," ");
                }
            }else {
                msg=StringBuilderUtils.appendText(StringBuilderUtils.newBuilder(msg).append("无法访问").toString()," ");
            }
        }

        //获取文件大小
        if(AppUtils.canAccess(file)){
            if(file.isDirectory()){
                if(FileStore.storageReady&&FileStore.fileIndex.containsKey(file.getAbsolutePath())){
                    app.filebrowser.FileItem scannedFolder =FileStore.fileIndex.get(file.getAbsolutePath());
                    msg=StringBuilderUtils.appendText(StringBuilderUtils.newBuilder(msg).append(AppUtils.formatSize(scannedFolder.length)).toString()," ");
                }
            }else {
                msg=StringBuilderUtils.newBuilder(msg).append(AppUtils.formatSize(file.length())).toString();
            }
            msg=StringBuilderUtils.appendText(msg," ");
        }

        viewHolder.subMsgView.setText(msg);

        //设置路径
        if (showPath){
            viewHolder.pathView.setVisibility(View.VISIBLE);
            viewHolder.pathView.setText(file.getAbsolutePath());}
        else
            viewHolder.pathView.setVisibility(View.GONE);

        //设置原因
        String why= AppUtils.getReason(file.getAbsolutePath());
        // isEmpty also covers a null reason, so a null reason hides the row too.
        if(TextUtils.isEmpty(why)){
            viewHolder.whyView.setVisibility(View.GONE);
        }else {
            viewHolder.whyView.setVisibility(View.VISIBLE);
            viewHolder.whyView.setText(why);
        }

        //item监听
        viewHolder.itemView.setOnClickListener(new FileClickListener(this,file,viewHolder,fileItem,position));
        //item长按监听
        viewHolder.itemView.setOnLongClickListener(new FileLongClickListener(this, fileItem));
        //item点击多选控件监听
        viewHolder.checkBox.setOnClickListener(new FileCheckListener(this, fileItem));

        //临时文件夹图标按钮
        if(tempMode){
            // The add-to-temp button appears only in temp mode and moves the row at this bound
            // position.
            viewHolder.addToTempView.setVisibility(View.VISIBLE);
            viewHolder.addToTempView.setOnClickListener(new MoveToTempListener(this, position));
        }else {
            viewHolder.addToTempView.setVisibility(View.GONE);
        }

        //多选控件是否显示
        if(selectionMode){
            // The checkbox mirrors the item's flag on each bind, which is how a notify shows a
            // toggled selection.
            viewHolder.checkBox.setVisibility(View.VISIBLE);
            viewHolder.checkBox.setChecked(fileItem.selected);
        }else {
            viewHolder.checkBox.setVisibility(View.GONE);
        }

        viewHolder.menuView.setOnClickListener(new FileMenuClickListener(this, file, position));
    }

    /**
     * Shows a name dialog for the row at position, prefilled with the name and selected in full on
     * focus. OK hands the text to RenameClickListener; cancel just closes the dialog.
     */
    public static void showRenameDialog(FileListAdapter adapter, int position) {
        File file = adapter.items.get(position).file;
        View view = LayoutInflater.from(adapter.fragment.getContext()).inflate(R.layout.layout_edit_file_name,null);
        EditText editText = view.findViewById(R.id.edit_file_name);
        editText.setText(file.getName());
        editText.setSelectAllOnFocus(true);
        new AlertDialog.Builder(adapter.fragment.getContext())
                .setTitle("重命名")
                .setView(view)
                .setPositiveButton(android.R.string.ok, new RenameClickListener(adapter, editText, file, position))
                .setNegativeButton(android.R.string.cancel, null)
                .create().show();
    }

    /**
     * An inaccessible folder only shows a toast. Otherwise the fragment's history is pushed before
     * the path changes, except when the target is the storage root, and then the list reloads and
     * scrolls to the top.
     */
    public void openDirectory(File file){
        if(AppUtils.canAccess(file)){
            if(!file.getAbsolutePath().equals(FileStore.storagePath)) fragment.pushHistory();
            fragment.setCurrentPath(file.getAbsolutePath());
            loadDirectory(file);
            fragment.fileLayoutManager.scrollToPosition(0);//滚动到顶
        }else {
            AppUtils.showToast("无法打开");
        }
    }

    /**
     * Case-insensitive comparison over the shorter name's length, then by length. "Apple" against
     * "apricot" gives -1, and "log" against "log1" gives -1, so a name comes before the longer
     * names it begins.
     */
    public Comparator<FileItem> nameComparator=new Comparator<FileItem>() {
        @Override
        public int compare(FileItem o1, FileItem o2) {String name1=o1.file.getName().toLowerCase();
            String name2=o2.file.getName().toLowerCase();
            // len bounds the scan. result starts as the length order and is overridden by the
            // first differing character.
            int len=Math.min(name1.length(),name2.length());
            int result=Integer.compare(name1.length(),name2.length());
            char c1, c2;
            int i=0;
            // The loop leaves c1 and c2 at the first differing pair, or at the last compared pair
            // when the shorter name runs out. With "apple" and "apricot", it stops at 'p' and 'r'
            // at index 2.
            do{
                c1=name1.charAt(i);
                c2=name2.charAt(i);
            }while (++i<len&&c1==c2);
            if(c1>c2) result=1;
            else if(c1<c2)result=-1;
            return result;
        }
    };

    /**
     * Builds and returns a new items list. When hidden files are off, entries are filtered by
     * isHidden. Pinned paths go to the front unsorted, followed by folders and then files, each
     * group sorted by nameComparator. Only a directory argument triggers a notify.
     */
    public List<FileItem> loadDirectory(File directory){
        Log.e("TAG", "setData");

        items = new ArrayList<>();
        List<FileItem> directories = new ArrayList<>();
        List<FileItem> files = new ArrayList<>();
        if(directory.isDirectory()){
            File[] subFiles = directory.listFiles();
            if (subFiles!=null){
                for(File subFile:subFiles){
                    if(!showHidden){
                        // This listing filters with isHidden, while folder item counts use the
                        // dot-prefix filter.
                        if(subFile.isHidden()) continue;
                    }
                    FileItem fileItem=new FileItem(subFile);
                    if(FileStore.pinnedPaths.contains(subFile.getAbsolutePath())){
                        // Each pinned entry is inserted at index 0, so pinned rows end up in
                        // reverse listing order: if A is listed before B, the rows read B, A.
                        items.add(0, fileItem);
                    }else {
                        if(subFile.isDirectory()){
                            directories.add(fileItem);
                        }else {
                            files.add(fileItem);
                        }
                    }
                }
                Collections.sort(directories, nameComparator);
                Collections.sort(files, nameComparator);
                items.addAll(directories);
                items.addAll(files);
            }//如果是null就不添加了，直接刷新
            // Reached even when listFiles returns null, so the list then shows empty.
            notifyDataSetChanged();
        }
        return items;
    }

    /**
     * Recursively adds every regular file below directory to allFiles. Anything that is not a file
     * is descended into, and a null or empty listing ends that branch.
     */
    public void collectFiles(File directory){
        File[] subFiles = directory.listFiles();
        if(subFiles==null||subFiles.length==0) return;

        //包括文件夹和文件
        for(File subFile:subFiles){
            if(subFile.isFile()){//如果是文件则添加
                allFiles.add(new FileItem(subFile));
            }else {//否则就要遍历文件夹了
                collectFiles(subFile);
            }
        }
    }

    /**
     * Holds one row's views, looked up once when the holder is created.
     */
    public class FileViewHolder extends RecyclerView.ViewHolder{

        public final TextView nameView;
        public final TextView subMsgView;
        public final TextView pathView;
        public final TextView whyView;
        public final ImageView iconView;
        public final ImageView addToTempView;
        public final ImageView menuView;
        public final CheckBox checkBox;
        public final View maskView;

        public FileViewHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.text_name);
            subMsgView = view.findViewById(R.id.text_sub_msg);
            pathView = view.findViewById(R.id.text_path);
            whyView=view.findViewById(R.id.text_why);
            iconView = view.findViewById(R.id.image_icon);
            addToTempView = view.findViewById(R.id.image_add_to_temp_container);
            menuView = view.findViewById(R.id.image_file_menu_more);
            checkBox = view.findViewById(R.id.checkbox);
            maskView = view.findViewById(R.id.view_mask);
        }
    }


}
