/*
 * Stores card file-name rows in bulk and looks up a single file name for one card. Inserts go
 * through insertOrReplaceInTx, so a row whose key already exists is replaced, all within one
 * transaction. Lookups build a greenDAO query on the same DAO obtained from Database.
 */
package com.prilato.cardsdeal.util.service;

import com.prilato.cardsdeal.util.Constant;
import com.prilato.cardsdeal.util.bean.CardFileNameBean;
import com.prilato.cardsdeal.util.dao.CardFileNameDao;
import com.prilato.cardsdeal.util.database.Database;

import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * card file name service
 *
 */
public class CardFileNameService {
    private static Logger log = LoggerFactory.getLogger(CardFileNameService.class);

    /**
     * Logs and does nothing when given null; an empty list is still passed through to the DAO.
     */
    public static void insertCardFileNames(List<CardFileNameBean> fileNameBeanList) {
        if (fileNameBeanList == null) {
            log.error("insertCardFileName fileNameBeanList is null");
        } else {
            Database.getCardFileNameDao().insertOrReplaceInTx(fileNameBeanList);
        }
    }

    public static List<CardFileNameBean> findAllCardFileNames() {
        QueryBuilder<CardFileNameBean> qb = Database.getCardFileNameDao().queryBuilder();
        return qb.build().list();
    }

    // typeOfFile selects which of the card's file names is returned (1, 2 or 3)
    public static String findCardFileName(int key, int typeOfFile) {
        String fileName = null;
        QueryBuilder<CardFileNameBean> qb = Database.getCardFileNameDao().queryBuilder();
        // The "?" is only a placeholder value that setParameter(0, key) overwrites before unique()
        // runs; unique() yields null when no row matches.
        Query<CardFileNameBean> query = qb.where(CardFileNameDao.Properties.key.eq("?")).build();
        query.setParameter(0, key);
        CardFileNameBean cardFileNameBean = query.unique();
        if (cardFileNameBean != null) {
            // Any typeOfFile other than the three image-type constants leaves fileName null, as
            // does a missing row.
            switch (typeOfFile) {
                case Constant.IMAGE_TYPE_ZOOM:
                    fileName =  cardFileNameBean.getFileName();
                    break;
                case Constant.IMAGE_TYPE_MEDIUM:
                    fileName =  cardFileNameBean.getmFileName();
                    break;
                case Constant.IMAGE_TYPE_SMALL:
                    fileName =  cardFileNameBean.gettFileName();
                    break;
            }
        }
        return fileName;
    }
}
