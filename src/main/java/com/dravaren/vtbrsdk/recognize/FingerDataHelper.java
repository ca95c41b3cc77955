/*
 * Keeps each page's touch-frame list from a book's finger data in a map keyed by page id, and
 * resolves touch points on a page to those frames. The data comes either from a local JSON file or
 * from the cloud service. Each load empties the map, refills it, and then hands the chosen page's
 * frame polygons to the base SDK as hot spots. Later, getHitFrames(x, y, pageId) asks the base SDK
 * which hot spots lie under the point, using the current detect mode and threshold, and maps the
 * returned ids back to frames of that page. Until a load succeeds, every lookup returns null.
 */
package com.dravaren.vtbrsdk.recognize;

import android.content.Context;
import android.util.SparseArray;

import androidx.annotation.Nullable;

import com.dravaren.basesdk.VTBaseSDKManager;
import com.dravaren.basesdk.VTServiceManager;
import com.dravaren.basesdk.service.base.book.BookFingerData;
import com.dravaren.basesdk.service.basecloud.IBaseCloudService;
import com.dravaren.basesdk.service.basecloud.callback.GetBookFingerDataCallback;
import com.dravaren.basesdk.service.basecloud.entity.RecognizeEntity;
import com.dravaren.basesdk.service.loc.impl.alg.HitResult;
import com.dravaren.vtbrsdk.utils.LogUtils;

import java.util.List;

public class FingerDataHelper {
    private static final String TAG = FingerDataHelper.class.getSimpleName();
    @Nullable
    private SparseArray<List<BookFingerData.PagesBean.FramesBean>> mFingerFrames;
    private int detectMode = FingerDetectMode.NearByVertical.getCode();
    private float thre = 0.01f;

    public FingerDataHelper() {
    }

    public FingerDataHelper(int detectMode, float thre) {
        this.detectMode = detectMode;
        this.thre = thre;
    }

    /**
     * Returns the hit frame ids for a point. A direct hit (HitId >= 0) gives a one-element array.
     * Otherwise, outside Hit mode, the candidates are sorted in place by ascending distance and
     * HitIdseq is returned. For example, distances [0.3, 0.1] with ids [5, 2] become [0.1, 0.3]
     * and [2, 5], so the nearest frame comes first.
     */
    private int[] getAvailableFDFrameIDs(float x, float y){
        HitResult hitResult = VTBaseSDKManager.getInstance().getAvailableFDHitResult(x, y ,detectMode,thre);

        if(hitResult.HitId >= 0)
        {
            return new int[]{hitResult.HitId};
        }else  if(detectMode == FingerDetectMode.Hit.getCode()){

        }else{
            int[] hitIdseq = hitResult.HitIdseq;
            int[] hitInnb=hitResult.HitInnb;
            float[]hitNbdist=hitResult.HitNbdist;

            int n = hitNbdist.length;

            // Sort candidates by distance, keeping ids and neighbour data aligned
            for (int i = 0; i < n-1; i++) {
                for (int j = 0; j < n-i-1; j++) {
                    if (hitNbdist[j] > hitNbdist[j+1]) {
                        float temp = hitNbdist[j];
                        hitNbdist[j] = hitNbdist[j+1];
                        hitNbdist[j+1] = temp;


                        // The id and neighbour arrays may be shorter than the distance array, so
                        // each swap is bounds-checked to stay inside them.
                        if (j+1 < hitIdseq.length) {
                            int temp2 = hitIdseq[j];
                            hitIdseq[j] = hitIdseq[j+1];
                            hitIdseq[j+1] = temp2;
                        }

                        if (j+1 < hitInnb.length) {
                            int temp3 = hitInnb[j];
                            hitInnb[j] = hitInnb[j+1];
                            hitInnb[j+1] = temp3;
                        }
                    }
                }
            }

            for (int i = 0; i < hitIdseq.length; i++) {
                LogUtils.d(TAG, "i：" + i + " hitIdseq = " + hitIdseq[i] + "  hitInnb = " + hitInnb[i] + "  hitNbdist = " + hitNbdist[i] + "\n");
            }
        }
        if (hitResult == null){
            return null;
        }else{
            return hitResult.HitIdseq;
        }

    }

    /**
     * Returns an empty array, not null, when there is no frame or no shapes; otherwise the base
     * SDK computes the indexes from the shapes and types.
     */
    private int[] getAvailableFDFrameIDs(PointFrame frame, float x, float y){
        int[] index = new int[0];
        if(null == frame)
        {
            return index;
        }
        float[][] shapes = frame.getShapes();
        if(null == shapes || shapes.length == 0)
        {
            LogUtils.e(TAG,"shapes is invalid");
            return index;
        }
        return VTBaseSDKManager.getInstance().getAvailableFDFrameIndexes(shapes,frame.getTypes(),x,y);
    }

    @Nullable
    private PointFrame getPointFrame(List<BookFingerData.PagesBean.FramesBean> frames) {
        if (null == frames) {
            return null;
        }
        if (frames.size() == 0) {
            return null;
        }
        PointFrame frame = new PointFrame();
        float[][] shapes = new float[frames.size()][];
        int[] types = new int[frames.size()];
        for (int i = 0; i < frames.size(); i++) {
            BookFingerData.PagesBean.FramesBean.PositionBean positionBean = frames.get(i).getPosition();
            if (positionBean == null) {
                return null;
            }
            List<BookFingerData.Shape> sps = positionBean.getShape();
            if (sps == null || sps.size() == 0) {
                return null;
            }
            shapes[i] = new float[sps.size() * 2];
            for (int j = 0; j < sps.size(); j++) {
                shapes[i][2 * j] = sps.get(j).getX();
                shapes[i][2 * j + 1] = sps.get(j).getY();
            }
            types[i] = positionBean.getShapeType();
        }
        frame.setShapes(shapes);
        frame.setTypes(types);
        return frame;
    }

    /**
     * Returns false only when the data is null. It still returns true when pageId has no frames,
     * because registering the hot spots is skipped without any signal.
     */
    private boolean loadFingerFrames(BookFingerData bookFingerData, int pageId) {
        if (bookFingerData == null) {
            return false;
        }

        if (null != mFingerFrames) {
            // The map is emptied so that pages from an earlier book do not survive; if a page id
            // appears twice, the later page's frames win.
            mFingerFrames.clear();
        } else {
            mFingerFrames = new SparseArray<>();
        }
        for (BookFingerData.PagesBean pagesBean : bookFingerData.getPages()) {
            mFingerFrames.put(pagesBean.getPageId(), pagesBean.getFrames());
        }
        getHitFrames(pageId);
        return true;
    }

    /**
     * Registers the page's frame polygons as the base SDK's current hot spots. It returns silently
     * when nothing is loaded, the page is absent, or a frame cannot be converted.
     */
    public void getHitFrames(int pageId){
        if (null == mFingerFrames) {
            return;
        }

        List<BookFingerData.PagesBean.FramesBean> frames = mFingerFrames.get(pageId);
        if (null == frames){
            return;
        }
        PointFrame frame = getPointFrame(frames);
        if (null == frame){
            return;
        }
        float[][] shapes = frame.getShapes();
        if (null == shapes || shapes.length == 0) {
            LogUtils.e(TAG, "shapes is invalid");
            return;
        }
        LogUtils.e(TAG, "setLocHotSpotshapesize = " + shapes.length + "typesize = " + frame.getTypes().length);
        VTBaseSDKManager.getInstance().setLocHotSpot(shapes,frame.getTypes());
        LogUtils.e(TAG, "setLocHotSpotEnd");

    }

    /**
     * Yields false when the finger JSON path is missing or the file could not be read.
     */
    public boolean loadLocalFingerData(Context context, int bookId, int pageId) {
        BookFingerData bookFingerData = LocalBookDataHelper.loadBookFingerJson(context, bookId);
        return loadFingerFrames(bookFingerData, pageId);
    }

    /**
     * Asynchronous: returns true once the request is sent, before any data arrives. The map is
     * replaced only in the success callback, and a failure leaves the previous data in place.
     */
    boolean loadOnlineFingerData(@Nullable RecognizeEntity.BrsBean.DataBean.BookBean bookBean, int pageId) {
        if (bookBean == null) {
            return false;
        }

        IBaseCloudService baseCloudService = VTServiceManager.getService(IBaseCloudService.class);

        baseCloudService.getBookFingerData(bookBean.getBookId(), bookBean.getSecurityId(), new GetBookFingerDataCallback() {
            @Override
            public void onGetBookFingerDataFail(int errorCode, String msg) {
                LogUtils.w(TAG, "code=" + errorCode + ", msg=" + msg);
            }

            @Override
            public void onGetBookFingerDataSuccess(BookFingerData bookFingerData) {
                loadFingerFrames(bookFingerData, pageId);
            }
        });

        return true;
    }

    @Nullable
    BookFingerData.PagesBean.FramesBean[] getHitFrames(float x, float y, int pageId) {
        LogUtils.d(TAG, "x=" + x + ", y=" + y + ", pageId=" + pageId);
        if (null == mFingerFrames || mFingerFrames.size() == 0){
            return null;
        }

        List<BookFingerData.PagesBean.FramesBean> frames = mFingerFrames.get(pageId);
        if (frames == null || frames.size() == 0) {
            return null;
        }

        getPointFrame(frames);
        int[] index = getAvailableFDFrameIDs(x, y);

        if(null == index || index.length == 0)
        {
            return null;
        }
        LogUtils.d(TAG, "index.length=" + index.length);
        BookFingerData.PagesBean.FramesBean[] hitFrames = new BookFingerData.PagesBean.FramesBean[index.length];
        for(int i = 0; i < index.length; i++)
        {
            hitFrames[i] = frames.get(index[i]);
            // Writes the position onto the cached frame bean itself, so later readers of the map
            // see it too.
            hitFrames[i].setIndex(index[i]);
        }
        return hitFrames;
    }

    public void setDetectMode(int detectMode) {
        this.detectMode = detectMode;
    }

    public void setThre(float thre) {
        this.thre = thre;
    }

    private static class PointFrame
    {
        private float[][] shapes;
        private int[] types;
        public float[][] getShapes()
        {
            return shapes;
        }
        public int[] getTypes()
        {
            return types;
        }
        public void setShapes(float[][] shapes)
        {
            this.shapes = shapes;
        }
        public void setTypes(int[] types)
        {
            this.types = types;
        }
    }
}
