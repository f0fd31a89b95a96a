// Stand-in for the app's server logic of the cloud photo search (7623, its report 7650) and of the people relations the phone
// reports (7598) and asks back (7599); the face comparison and age estimate (7594, 7595) and the face clusters (7574) are a
// face engine, not rebuilt here.
package com.tencent.tmf.shark.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import BELNONOR.QueryYoutuFaceAgeReq;
import BELNONOR.QueryYoutuFaceAgeResp;
import BELNONOR.QueryYoutuFaceCompareReq;
import BELNONOR.QueryYoutuFaceCompareResp;
import BELVELIA.AlbumInfo;
import BELVELIA.GetRelationAnalysisReq;
import BELVELIA.GetRelationAnalysisResp;
import BELVELIA.LabelInfo;
import BELVELIA.PhotoRelationReportReq;
import BELVELIA.PhotoRelationReportResp;
import BELVELIA.RelationItem;
import BELVELIA.RelationResult;
import FENRENIA.GetUserClusterInfoReq;
import FENRENIA.GetUserClusterInfoResp;
import PhotoSearch.AppSearchPhotoReq;
import PhotoSearch.AppSearchPhotoResp;
import PhotoSearch.CloudPhotoInfo;
import PhotoSearch.SearchReportReq;
import PhotoSearch.SearchReportResp;

/**
 * Search (7623) answers the shas of the request's account's photos whose file name, album name or
 * taken date (yyyy-MM-dd) holds the query, ignoring case, each photo once (a photo copied into
 * further albums has a record in each); the privacy album's photos are left out.
 * A request without a handed-out login key gets 1002. Search reports (7650) are kept per account
 * and acknowledged with 0, as ReportCommands keeps reports.
 * <p>
 * Relations: the phone's report (7598: its photos with the face labels in each, a label's relation
 * type as the user set it, the label the user marked as themself) is kept per account; the analysis
 * (7599) gives back, as done (status 1), the relation type of each reported label that has one and
 * "me" (1) for the marked label; an account that reported nothing gets status -1 (the app's "upload
 * failed"). The face comparison (7594) and age estimate (7595) need a face engine, which the
 * replacement does not have: they answer RET_NO_FACE_ENGINE, which the app reads as no result (0).
 * The cloud face clusters (7574) are made by that engine too: a signed-in account has none, a
 * complete answer (retCode 0, as many finished as there are, 0) with an empty list, which the app
 * reads as "no people"; a request without a handed-out login key gets 1002.
 */
final class SearchPeopleCommands {
    static final int RET_NO_FACE_ENGINE = 1;
    static final int ANALYSIS_DONE = 1;
    static final int ANALYSIS_NOTHING_REPORTED = -1;
    static final int RELATION_ME = 1;

    private final CloudStore store;
    private final AlbumCreation albums;
    final Map<String, List<SearchReportReq>> searchReports = new HashMap<>();
    final Map<String, PhotoRelationReportReq> relationReports = new HashMap<>();

    private SearchPeopleCommands(CloudStore store, AlbumCreation albums) {
        this.store = store;
        this.albums = albums;
    }

    static void register(Map<Integer, SharkCommands.Command> commands, CloudStore store) {
        SearchPeopleCommands c = new SearchPeopleCommands(store, (AlbumCreation) commands.get(AlbumCreation.CMD_CREATE_ALBUM));
        SecurityCommands.put(commands, 7623, AppSearchPhotoReq.class, req -> c.search(req));
        SecurityCommands.put(commands, 7650, SearchReportReq.class, req -> c.keepSearchReport(req));
        SecurityCommands.put(commands, 7598, PhotoRelationReportReq.class, req -> c.keepRelations(req));
        SecurityCommands.put(commands, 7599, GetRelationAnalysisReq.class, req -> c.analysis(req));
        SecurityCommands.put(commands, 7594, QueryYoutuFaceCompareReq.class,
                req -> new QueryYoutuFaceCompareResp(RET_NO_FACE_ENGINE, "", 0, 0, 0, "no face engine"));
        SecurityCommands.put(commands, 7595, QueryYoutuFaceAgeReq.class,
                req -> new QueryYoutuFaceAgeResp(RET_NO_FACE_ENGINE, 0, 0, "no face engine"));
        SecurityCommands.put(commands, 7574, GetUserClusterInfoReq.class, req -> c.clusters(req));
    }

    GetUserClusterInfoResp clusters(GetUserClusterInfoReq req) {
        GetUserClusterInfoResp resp = new GetUserClusterInfoResp();
        resp.retCode = store.accountOf(req.mobileInfo) == null ? SharkCommands.RET_LOGIN_EXPIRED : SharkCommands.RET_OK;
        resp.list = new ArrayList<>();
        return resp;
    }

    AppSearchPhotoResp search(AppSearchPhotoReq req) {
        AppSearchPhotoResp resp = new AppSearchPhotoResp();
        resp.tagIdList = new ArrayList<>();
        resp.dateList = new ArrayList<>();
        resp.locationList = new ArrayList<>();
        resp.headIdList = new ArrayList<>();
        resp.cloudPhotoList = new ArrayList<>();
        String account = store.accountOf(req.mobileInfo);
        if (account == null) {
            resp.retcode = SharkCommands.RET_LOGIN_EXPIRED;
            return resp;
        }
        String query = req.query == null ? "" : req.query.trim().toLowerCase(Locale.ROOT);
        Map<Integer, String> albumNames = new HashMap<>();
        int privacy;
        synchronized (albums) {
            for (AlbumInfo a : albums.albumsOf(account)) {
                albumNames.put(a.albumId, a.name);
            }
            privacy = albums.privacyAlbumId(account);
        }
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
        Set<String> answered = new HashSet<>();
        for (CloudStore.Photo p : store.photosSince(account, Integer.MIN_VALUE)) {
            String text = p.info.filename + "\n" + albumNames.getOrDefault(p.info.albumId, "") + "\n"
                    + day.format(new Date(p.info.date * 1000L));
            if (!query.isEmpty() && p.info.albumId != privacy && text.toLowerCase(Locale.ROOT).contains(query)
                    && answered.add(p.info.sha)) {
                CloudPhotoInfo found = new CloudPhotoInfo();
                found.sha = p.info.sha;
                resp.cloudPhotoList.add(found);
            }
        }
        resp.retcode = SharkCommands.RET_OK;
        return resp;
    }

    synchronized SearchReportResp keepSearchReport(SearchReportReq req) {
        searchReports.computeIfAbsent(req.account == null ? "" : req.account, k -> new ArrayList<>()).add(req);
        SearchReportResp resp = new SearchReportResp();
        resp.ret = SharkCommands.RET_OK;
        return resp;
    }

    synchronized PhotoRelationReportResp keepRelations(PhotoRelationReportReq req) {
        String account = store.accountOf(req.mobileInfo);
        if (account == null) {
            return new PhotoRelationReportResp(SharkCommands.RET_LOGIN_EXPIRED);
        }
        relationReports.put(account, req);
        return new PhotoRelationReportResp(SharkCommands.RET_OK);
    }

    synchronized GetRelationAnalysisResp analysis(GetRelationAnalysisReq req) {
        String account = store.accountOf(req.mobileInfo);
        PhotoRelationReportReq report = account == null ? null : relationReports.get(account);
        if (report == null) {
            return new GetRelationAnalysisResp(account == null ? SharkCommands.RET_LOGIN_EXPIRED : SharkCommands.RET_OK,
                    ANALYSIS_NOTHING_REPORTED, new ArrayList<>());
        }
        Map<String, Integer> types = new HashMap<>();
        for (RelationItem item : report.relationList) {
            for (LabelInfo label : item.labelInfoList == null ? new ArrayList<LabelInfo>() : item.labelInfoList) {
                if (label.relationType > 0) {
                    types.put(String.valueOf(label.label), label.relationType);
                }
            }
        }
        if (report.masterLabel != null && !report.masterLabel.isEmpty()) {
            types.put(report.masterLabel, RELATION_ME);
        }
        ArrayList<RelationResult> results = new ArrayList<>();
        types.forEach((label, type) -> results.add(new RelationResult(label, type)));
        return new GetRelationAnalysisResp(SharkCommands.RET_OK, ANALYSIS_DONE, results);
    }
}
