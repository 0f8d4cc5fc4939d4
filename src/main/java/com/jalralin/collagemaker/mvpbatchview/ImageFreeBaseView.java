/*
 * Marker view for free-layout image panels; it adds nothing to FreeItemBaseView.
 */
package com.jalralin.collagemaker.mvpbatchview;

public interface ImageFreeBaseView extends FreeItemBaseView
{

}
