/*
 * Gives CommonView a batch-specific type name and adds no members of its own.
 */
package com.jalralin.collagemaker.mvpview;

import com.jalralin.collagemaker.mvp.common.CommonView;

public interface BatchCommonView extends CommonView {
}
