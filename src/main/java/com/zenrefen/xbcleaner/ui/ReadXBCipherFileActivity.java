package com.zenrefen.xbcleaner.ui;

import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleCoroutineScopeImpl;
import androidx.lifecycle.p_2;

import com.zenrefen.xbcleaner.R;

import f9.CoroutineContext;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import kotlinx.coroutines.internal.MainDispatcherLoader;

import p6.BaseActivity;

import s7.DensityUtils;

import t9.Job;
import t9.SupervisorJobImpl;

import u9.HandlerContext;

import v6.ReadFileBlock;

public final class ReadXBCipherFileActivity extends BaseActivity {

    public File tempFile;

    public ReadXBCipherFileActivity() {
        super(0);
    }

    public final void onBackClick(View view) {
        DensityUtils.checkParameter(view, "v");
        onBackPressed();
    }

    @Override
    public final void onCreate(Bundle args) {
        super.onCreate(args);

        setContentView(R.layout.activity_read_xbcipher_file);

        String xbFilePath = getIntent().getStringExtra("xb_file_path");

        // Reuse the lifecycle's cached coroutine scope, or create and register a new one
        Lifecycle lifecycle = getLifecycle();
        LifecycleCoroutineScopeImpl scope;
        while (true) {
            AtomicReference scopeRef = lifecycle.a;
            scope = (LifecycleCoroutineScopeImpl) scopeRef.get();
            if (scope != null) {
                break;
            }
            Job job = new SupervisorJobImpl(null);
            CoroutineContext context = job.plus(((HandlerContext) MainDispatcherLoader.dispatcher).immediate);
            scope = new LifecycleCoroutineScopeImpl(lifecycle, context);
            boolean stored;
            while (true) {
                if (scopeRef.compareAndSet(null, scope)) {
                    stored = true;
                    break;
                }
                if (scopeRef.get() != null) {
                    stored = false;
                    break;
                }
            }
            if (stored) {
                DensityUtils.launch(scope, ((HandlerContext) MainDispatcherLoader.dispatcher).immediate, new p_2(scope, null));
                break;
            }
        }
        DensityUtils.launch(scope, MainDispatcherLoader.dispatcher, new ReadFileBlock(this, xbFilePath, null));

    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        if(tempFile != null) {
            tempFile.delete();
        }
    }

}
