/*
 * Runnable that performs one usage-record operation, chosen at construction. run() dispatches on
 * the OPERATE value to insert, update, upload or daily-statistics work, and DEL does nothing. The
 * insert, update and daily-statistics paths each call DataReportGuard.acquire and release it in a
 * finally block, so the guard is released even when an exception is printed and swallowed. An
 * update reads the stored row by id and copies only duration and traffic onto it before writing it
 * back.
 */
package com.tencent.gallerymanager.datareport.featureupload.realize;

import com.tencent.gallerymanager.datareport.storage.sync.DataReportGuard;
import com.tencent.gallerymanager.datareport.manager.DataReportManager;
import com.tencent.gallerymanager.datareport.featureupload.FeatureUploadManager;
import com.tencent.gallerymanager.util.LogUtil;

public class SoftwareUseInfoUploadServiceTask implements Runnable {

    public enum OPERATE {
        ADD, DEL, UPDATE, UPLOAD, ADD_DAILYSTATICS
    }

    private OPERATE operate;
    private SoftUseInfoEntity entity;

    /**
     * Either argument may be null: a null operate makes run() a no-op, and add and update skip
     * their write when the entity is null.
     */
    public SoftwareUseInfoUploadServiceTask(OPERATE operate, SoftUseInfoEntity entity) {
        this.operate = operate;
        this.entity = entity;
    }

    private SoftUseInfoEntity getEntity() {
        return entity;
    }

    @Override
    public void run() {
        // 操作
        OPERATE t = getOperate();
        // Guards the switch, which would throw NullPointerException on a null enum value.
        if (t != null) {
            switch (t) {
                case ADD:
                    addRecord();
                    break;
                case DEL:
                    deleteRecord();
                    break;
                case UPDATE:
                    updateRecord();
                    break;
                case UPLOAD:
                    uploadRecord();
                    break;
                case ADD_DAILYSTATICS:
                    uploadDailyStatics();
                    break;
                default:
                    break;
            }
        }
    }

    private void addRecord() {
        try {
            DataReportGuard.acquire();
            SoftUseInfoDao dao = SoftUseInfoDao.getInstance(common.foundation.platform.app.base.context.AppContextHolder.context);
            SoftUseInfoEntity entity = getEntity();

            // A null entity skips the insert, but the finally block still releases the guard.
            if (entity != null) {
                dao.insert(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DataReportGuard.release();
        }
    }

    private void deleteRecord() {
    }

    private void updateRecord() {
        try {
            DataReportGuard.acquire();
            LogUtil.d("SoftwareUseInfoUploadServiceTask", "exeUpdate()");
            SoftUseInfoEntity updatedEntity = getEntity();
            if (updatedEntity == null) {
                LogUtil.d("SoftwareUseInfoUploadServiceTask", "exeUpdate() SoftUseInfoEntity null");
                return;
            }

            SoftUseInfoDao dao = SoftUseInfoDao.getInstance(common.foundation.platform.app.base.context.AppContextHolder.context);
            // The stored row is the object written back, so every field other than duration and
            // traffic keeps its stored value.
            SoftUseInfoEntity daoEntity = dao.queryById(updatedEntity.getId());

            if (daoEntity == null) {
                LogUtil.d("SoftwareUseInfoUploadServiceTask", "exeUpdate(): entity is null");
                return;
            }

            if (!isValid(daoEntity)) {
                LogUtil.d("SoftwareUseInfoUploadServiceTask", "illegalFeature");
                return;
            }
            daoEntity.setDuration(updatedEntity.getDuration());
            daoEntity.setTraffic(updatedEntity.getTraffic());
            dao.update(daoEntity);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DataReportGuard.release();
        }
    }

    /**
     * 判断下更新的数据是否正常
     */
    private boolean isValid(SoftUseInfoEntity daoEntity) {

        if (daoEntity == null) {
            return false;
        }
        // A feature id of 0 marks the row invalid, so updateRecord returns without writing.
        if (daoEntity.getFeatureId() == 0) {
            return false;
        }
        return true;
    }

    private void uploadRecord() {
        // Creates a new SoftUseInfoModel for each run and uploads through it; no guard is taken on
        // this path.
        SoftUseInfoModel usg = new SoftUseInfoModel();
        usg.upload();
    }

    private void uploadDailyStatics() {
        try {
            DataReportGuard.acquire();
            // Both managers record daily statistics under one guard hold, DataReportManager first;
            // an exception there skips FeatureUploadManager.
            DataReportManager.getInstance().addDailyStatics(common.foundation.platform.app.base.context.AppContextHolder.context);
            FeatureUploadManager.addDailyStatics();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DataReportGuard.release();
        }
    }

    public OPERATE getOperate() {
        return operate;
    }
}
