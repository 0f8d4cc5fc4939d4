package com.jalralin.collagemaker.mvpbatchview;

import com.jalralin.collagemaker.mvppresenter.BaseBatchPresenter;
import com.jalralin.collagemaker.mvpview.BaseBatchView;

/**
 * Base view of the batch editor's panels, bound to a batch presenter of type P.
 */
public interface FreeItemBaseView<P extends BaseBatchPresenter> extends BaseBatchView<P>
{

}
