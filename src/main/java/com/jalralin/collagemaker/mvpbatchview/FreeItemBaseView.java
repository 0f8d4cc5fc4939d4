package com.jalralin.collagemaker.mvpbatchview;

import com.jalralin.collagemaker.mvpview.BaseBatchView;

/**
 * Extends the raw BaseBatchView, so no presenter type is bound here.
 */
public interface FreeItemBaseView extends BaseBatchView
{

}
