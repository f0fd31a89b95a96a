/*
 * Keeps the photo-template list in memory, mirrored to the template database and backed by a
 * built-in JSON set that is parsed only when first needed. At construction the list is seeded from
 * the database. Later lists from setTemplates or syncFromConfig go through updateTemplates, which
 * diffs them by templateId against memory, writes adds, updates and deletes to the database, asks
 * TemplateFileCache to drop deleted groups, then changes memory and posts add, delete and update
 * events on EventBus. Readers filter memory by build number and type, and fall back to the
 * built-in set when the filtered result is empty. updateTemplates, loadTemplates and
 * getAvailableTemplates share the instance lock; the other readers scan the copy-on-write list
 * without it.
 */
package com.tencent.gallerymanager.business.phototemplate.cache;

import common.foundation.platform.app.base.context.AppContextHolder;
import com.tencent.gallerymanager.business.phototemplate.database.TemplateDao;
import com.tencent.gallerymanager.business.phototemplate.model.TemplateInfo;
import com.tencent.gallerymanager.business.phototemplate.touch.TemplateEvent;
import com.tencent.gallerymanager.cloudconfig.configfile.parser.ConfigFileAccessor;
import com.tencent.gallerymanager.fileutil.StorageUtil;
import com.tencent.gallerymanager.net.server.config.ServerConfig;
import com.tencent.gallerymanager.util.AppVersionUtil;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 管理模板配置信息(缓存和获取配置数据)
 */
public class TemplateCache {
	/**
	 * Lazily created singleton; volatile so that the double-checked locking in getInstance hands
	 * other threads a fully constructed object.
	 */
	private static volatile TemplateCache instance = null;
	/**
	 * Live template list that readers scan and updateTemplates diffs against. Because it is a
	 * copy-on-write list, getTemplateById and getTemplatesByType can iterate it without the lock
	 * while updateTemplates adds, removes or sorts; each loop sees the array as it was when the
	 * loop began.
	 */
	private volatile CopyOnWriteArrayList<TemplateInfo> memTemplates = new CopyOnWriteArrayList<TemplateInfo>();
	/**
	 * Built-in fallback set. It stays null until loadTemplates first runs and is non-null from
	 * then on, and loadTemplates uses exactly that as its done flag.
	 */
	private volatile ArrayList<TemplateInfo> allTemplates = null;
	/**
	 * Templates from the last fully applied list whose tags JSON is empty and whose type is 0.
	 * updateTemplates swaps in a freshly built list instead of editing this one, so a list
	 * getDefaultTemplates copies is never changed afterwards.
	 */
	private volatile ArrayList<TemplateInfo> defaultTemplates = new ArrayList<TemplateInfo>();
	/**
	 * Starts true and is flipped once by getTemplatesByType, so the paging-config report runs at
	 * most once per cache instance, even with concurrent callers.
	 */
	private AtomicBoolean firstAccess = new AtomicBoolean(true);

	/**
	 * Runs once, inside getInstance's lock; categories are refreshed before the template list is
	 * read from the database.
	 */
	private TemplateCache() {
		TemplateCategories.refreshCategories();
		// A null list makes updateTemplates read the database instead of taking input. Since
		// memTemplates is still empty here, the rows are copied into memory with no database write
		// and no event, and the returned status code is ignored.
		updateTemplates(null);
	}

	/**
	 * The unsynchronized first check skips the lock once the instance exists; the second check
	 * inside the lock stops two threads that both saw null from each building a cache.
	 */
	public static TemplateCache getInstance() {
		if (instance == null) {
			synchronized (TemplateCache.class) {
				if (instance == null) {
					instance = new TemplateCache();
				}
			}
		}
		return instance;
	}

	/**
	 * Searches only the built-in set, parsing it first if needed, and returns the first template
	 * whose id matches, or null when none does.
	 */
	private TemplateInfo findLoadedById(long templateId) {
		loadTemplates();
		for (TemplateInfo template : allTemplates) {
			if (template.templateId == templateId) {
				return template;
			}
		}
		return null;
	}

	/**
	 * Returns a new list so callers can change it without touching allTemplates; the TemplateInfo
	 * objects inside are shared, not copied.
	 */
	private ArrayList<TemplateInfo> copyAllTemplates() {
		loadTemplates();
		return new ArrayList<TemplateInfo>(allTemplates);
	}

	/**
	 * Built-in templates of the given type, in parsed order, with no build-number filter applied;
	 * the result is an empty list when none has that type.
	 */
	private ArrayList<TemplateInfo> filterLoadedByType(int templateType) {
		loadTemplates();
		int buildNum = AppVersionUtil.getBuildNumber();
		String s = "buildNum=" + buildNum;

		ArrayList<TemplateInfo> recordLists = new ArrayList<TemplateInfo>();
		// loadTemplates has already made allTemplates non-null, so in practice this check only
		// skips the loop for an empty set.
		if (allTemplates != null && !allTemplates.isEmpty()) {
			for (TemplateInfo template : allTemplates) {
				if (template.templateType == templateType) {
					recordLists.add(template);
				}
			}
		}
		return recordLists;
	}

	/**
	 * Parses the built-in template set once. It holds the instance lock, the same one as
	 * updateTemplates and getAvailableTemplates, so a second caller waits for the first to finish
	 * and then leaves at the null check.
	 */
	private synchronized void loadTemplates() {
		// Once set, the built-in set is never rebuilt, so the server address used in its asset
		// URLs is read only on the first load.
		if (allTemplates != null) {
			return;
		}
		// Built-in set of ten templates, seven with templateType 0 and three with templateType 1,
		// each giving size, content rectangle, border parts, stickers, portraits and category ids.
		// All asset URLs in it share one fixed prefix, which the statement after the literal
		// rewrites before parsing.
		String json = "{\"templatesInfo\": [\n" +
				"    {\n" +
				"        \"templateID\": 2021041260001,\n" +
				"        \"templateType\": 0,\n" +
				"        \"templateTags\": [\n" +
				"            1002,\n" +
				"            2063,\n" +
				"            2041,\n" +
				"            2048\n" +
				"        ],\n" +
				"        \"buildNo\": 4701,\n" +
				"        \"buildNoAndroid\": 2135,\n" +
				"        \"platform\": [\n" +
				"            \"ios\",\n" +
				"            \"android\"\n" +
				"        ],\n" +
				"        \"username\": \"creator_01\",\n" +
				"        \"userDescription\": \"\u60f3\u548c\u4f60\u6c89\u5165\u590f\u5929\uff0c\u6df7\u6dc6\u4e00\u65e5\u548c\u767e\u5e74\u3002\",\n" +
				"        \"profileURLString\": \"https://assets.example/templates/d018db859b8c2046fd92b487eb8dd540.jpg\",\n" +
				"        \"previewURLString\": \"https://assets.example/templates/1633d17f058af3b31bb8566f2aafa083.jpg\",\n" +
				"        \"filterType\": 0,\n" +
				"        \"size\": {\n" +
				"            \"width\": 1000,\n" +
				"            \"height\": 750\n" +
				"        },\n" +
				"        \"contentRect\": {\n" +
				"            \"width\": 1000,\n" +
				"            \"height\": 750,\n" +
				"            \"x\": 0,\n" +
				"            \"y\": 0\n" +
				"        },\n" +
				"        \"borderID\": 202104126000101,\n" +
				"        \"borderPartsInfo\": [{\n" +
				"            \"index\": -1,\n" +
				"            \"width\": 1000,\n" +
				"            \"height\": 750,\n" +
				"            \"x\": 0,\n" +
				"            \"y\": 0,\n" +
				"            \"urlString\": \"https://assets.example/templates/d55bb9bd7ae2fd0c8e22a1d30b09d299.png\",\n" +
				"            \"extendedInfo\": {}\n" +
				"        }],\n" +
				"        \"stickers\": [\n" +
				"            {\n" +
				"                \"ID\": 202104126000102,\n" +
				"                \"width\": 400,\n" +
				"                \"height\": 373,\n" +
				"                \"x\": 385,\n" +
				"                \"y\": 25,\n" +
				"                \"urlString\": \"https://assets.example/templates/a601cedb84846455eb8b1ad7ab5eca9d.png\",\n" +
				"                \"style\": 0,\n" +
				"                \"extendedInfo\": {}\n" +
				"            },\n" +
				"            {\n" +
				"                \"ID\": 202104126000103,\n" +
				"                \"width\": 492.2,\n" +
				"                \"height\": 214,\n" +
				"                \"x\": 21,\n" +
				"                \"y\": 549,\n" +
				"                \"urlString\": \"https://assets.example/templates/cad00bdf284f587f4cbf66ff7ac7fe99.png\",\n" +
				"                \"style\": 0,\n" +
				"                \"extendedInfo\": {}\n" +
				"            }\n" +
				"        ],\n" +
				"        \"portraits\": [],\n" +
				"        \"extendedInfo\": {},\n" +
				"        \"templateCategoryIDs\": [\n" +
				"            33342,\n" +
				"            33334\n" +
				"        ]\n" +
				"    },\n" +
				"    {\n" +
				"        \"templateID\": 2021063091001,\n" +
				"        \"templateType\": 0,\n" +
				"        \"templateTags\": [\n" +
				"            2063,\n" +
				"            2015,\n" +
				"            2018,\n" +
				"            2037,\n" +
				"            2038,\n" +
				"            1002\n" +
				"        ],\n" +
				"        \"buildNo\": 4701,\n" +
				"        \"buildNoAndroid\": 2135,\n" +
				"        \"platform\": [\n" +
				"            \"ios\",\n" +
				"            \"android\"\n" +
				"        ],\n" +
				"        \"username\": \"creator_02\",\n" +
				"        \"userDescription\": \"\u4fdd\u6301\u5bf9\u751f\u6d3b\u7684\u70ed\u7231\u548c\u70ed\u5ff1\uff0c\u628a\u6bcf\u4e00\u5929\u6d3b\u5f97\u70ed\u6c14\u817e\u817e\u3002\",\n" +
				"        \"profileURLString\": \"https://assets.example/templates/3dd6ad25ae3137b95d3f4093890d72d2.jpg\",\n" +
				"        \"previewURLString\": \"https://assets.example/templates/eaada216f41ae855c683cea0d4b84f43.png\",\n" +
				"        \"filterType\": 0,\n" +
				"        \"size\": {\n" +
				"            \"width\": 750,\n" +
				"            \"height\": 1000\n" +
				"        },\n" +
				"        \"contentRect\": {\n" +
				"            \"width\": 560,\n" +
				"            \"height\": 789,\n" +
				"            \"x\": 95,\n" +
				"            \"y\": 106\n" +
				"        },\n" +
				"        \"borderID\": 202106309100101,\n" +
				"        \"borderPartsInfo\": [{\n" +
				"            \"index\": -1,\n" +
				"            \"width\": 750,\n" +
				"            \"height\": 1000,\n" +
				"            \"x\": 0,\n" +
				"            \"y\": 0,\n" +
				"            \"urlString\": \"https://assets.example/templates/29cb10813cbf6d68dfe00d8028a9e091.png\",\n" +
				"            \"extendedInfo\": {}\n" +
				"        }],\n" +
				"        \"stickers\": [\n" +
				"            {\n" +
				"                \"ID\": 202106309100102,\n" +
				"                \"width\": 208.04,\n" +
				"                \"height\": 194,\n" +
				"                \"x\": 495,\n" +
				"                \"y\": -0.39,\n" +
				"                \"urlString\": \"https://assets.example/templates/ed1b24fd16d78918fa5d1b4362bbfdbd.png\",\n" +
				"                \"style\": 0,\n" +
				"                \"extendedInfo\": {}\n" +
				"            },\n" +
				"            {\n" +
				"                \"ID\": 202106309100103,\n" +
				"                \"width\": 209,\n" +
				"                \"height\": 194.89,\n" +
				"                \"x\": 65,\n" +
				"                \"y\": 805.05,\n" +
				"                \"urlString\": \"https://assets.example/templates/f78b1045d2ce87ccd5f985e568b29b47.png\",\n" +
				"                \"style\": 0,\n" +
				"                \"extendedInfo\": {}\n" +
				"            },\n" +
				"            {\n" +
				"                \"ID\": 202106309100104,\n" +
				"                \"width\": 194.1,\n" +
				"                \"height\": 181,\n" +
				"                \"x\": 572,\n" +
				"                \"y\": 76,\n" +
				"                \"urlString\": \"https://assets.example/templates/78a6cfd6a30bfa8be24e90418e16864e.png\",\n" +
				"                \"style\": 0,\n" +
				"                \"extendedInfo\": {}\n" +
				"            }\n" +
				"        ],\n" +
				"        \"portraits\": [],\n" +
				"        \"extendedInfo\": {},\n" +
				"        \"templateCategoryIDs\": [\n" +
				"            33336,\n" +
				"            33342\n" +
				"        ]\n" +
				"    },\n" +
				"    {\n" +
				"        \"templateID\": 2021062289001,\n" +
				"        \"templateType\": 0,\n" +
				"        \"templateTags\": [\n" +
				"            2018,\n" +
				"            2037,\n" +
				"            2042\n" +
				"        ],\n" +
				"        \"buildNo\": 4701,\n" +
				"        \"buildNoAndroid\": 2135,\n" +
				"        \"platform\": [\n" +
				"            \"android\",\n" +
				"            \"ios\"\n" +
				"        ],\n" +
				"        \"username\": \"creator_03\",\n" +
				"        \"userDescription\": \"\u6bd5\u4e1a\u5728\u5175\u8352\u9a6c\u4e71\u4e2d\u5982\u671f\u800c\u81f3\uff0c\u9752\u6625\u5728\u8dcc\u8dcc\u649e\u649e\u4e2d\u621b\u7136\u800c\u6b62\u3002\",\n" +
				"        \"profileURLString\": \"https://assets.example/templates/878f1b9ef005a6e50b6e41fcd233c0af.jpg\",\n" +
				"        \"previewURLString\": \"https://assets.example/templates/6de47795ea8ea291cf69f2dba971a45d.png\",\n" +
				"        \"filterType\": 0,\n" +
				"        \"size\": {\n" +
				"            \"width\": 750,\n" +
				"            \"height\": 1000\n" +
				"        },\n" +
				"        \"contentRect\": {\n" +
				"            \"width\": 528,\n" +
				"            \"height\": 495,\n" +
				"            \"x\": 111,\n" +
				"            \"y\": 328\n" +
				"        },\n" +
				"        \"borderID\": 202106228900101,\n" +
				"        \"borderPartsInfo\": [{\n" +
				"            \"index\": -1,\n" +
				"            \"width\": 750,\n" +
				"            \"height\": 1000,\n" +
				"            \"x\": 0,\n" +
				"            \"y\": 0,\n" +
				"            \"urlString\": \"https://assets.example/templates/7e776ded6cbb1c1b74976450a0d4b7a1.png\",\n" +
				"            \"extendedInfo\": {}\n" +
				"        }],\n" +
				"        \"stickers\": [{\n" +
				"            \"ID\": 202106228900102,\n" +
				"            \"width\": 190,\n" +
				"            \"height\": 177.17,\n" +
				"            \"x\": 490,\n" +
				"            \"y\": 808.91,\n" +
				"            \"urlString\": \"https://assets.example/templates/c9b56d4296c50a25a864f3cd90a5cbba.png\",\n" +
				"            \"style\": 0,\n" +
				"            \"extendedInfo\": {}\n" +
				"        }],\n" +
				"        \"portraits\": [],\n" +
				"        \"extendedInfo\": {},\n" +
				"        \"templateCategoryIDs\": [33340]\n" +
				"    },\n" +
				"    {\n" +
				"        \"templateID\": 2021062490001,\n" +
				"        \"templateType\": 0,\n" +
				"        \"templateTags\": [\n" +
				"            2042,\n" +
				"            2048\n" +
				"        ],\n" +
				"        \"buildNo\": 4701,\n" +
				"        \"buildNoAndroid\": 2135,\n" +
				"        \"platform\": [\n" +
				"            \"android\",\n" +
				"            \"ios\"\n" +
				"        ],\n" +
				"        \"username\": \"creator_04\",\n" +
				"        \"userDescription\": \"\u613f\u524d\u7a0b\u53ef\u5954\u8d74\uff0c\u4ea6\u6709\u9752\u6625\u53ef\u56de\u9996\",\n" +
				"        \"profileURLString\": \"https://assets.example/templates/9c83264f57b27b46362585fbf84581e6.jpg\",\n" +
				"        \"previewURLString\": \"https://assets.example/templates/d8f3279b81db037566dcce7ab06a14fb.png\",\n" +
				"        \"filterType\": 0,\n" +
				"        \"size\": {\n" +
				"            \"width\": 750,\n" +
				"            \"height\": 1000\n" +
				"        },\n" +
				"        \"contentRect\": {\n" +
				"            \"width\": 750,\n" +
				"            \"height\": 1000,\n" +
				"            \"x\": 0,\n" +
				"            \"y\": 0\n" +
				"        },\n" +
				"        \"borderID\": 0,\n" +
				"        \"borderPartsInfo\": [],\n" +
				"        \"stickers\": [\n" +
				"            {\n" +
				"                \"ID\": 202106249000101,\n" +
				"                \"width\": 205,\n" +
				"                \"height\": 191.16,\n" +
				"                \"x\": 500.49,\n" +
				"                \"y\": 823.42,\n" +
				"                \"urlString\": \"https://assets.example/templates/d6fb0afb67464d40a0bddedf963e169b.png\",\n" +
				"                \"style\": 0,\n" +
				"                \"extendedInfo\": {}\n" +
				"            },\n" +
				"            {\n" +
				"                \"ID\": 202106249000102,\n" +
				"                \"width\": 457.5,\n" +
				"                \"height\": 366,\n" +
				"                \"x\": -74.5,\n" +
				"                \"y\": 110,\n" +
				"                \"urlString\": \"https://assets.example/templates/64da664f35c399d8f0b379ba692dc562.png\",\n" +
				"                \"style\": 0,\n" +
				"                \"extendedInfo\": {}\n" +
				"            },\n" +
				"            {\n" +
				"                \"ID\": 202106249000103,\n" +
				"                \"width\": 251,\n" +
				"                \"height\": 234.06,\n" +
				"                \"x\": 454,\n" +
				"                \"y\": 739.47,\n" +
				"                \"urlString\": \"https://assets.example/templates/e96292f59e21ad46bc352aae1b732782.png\",\n" +
				"                \"style\": 0,\n" +
				"                \"extendedInfo\": {}\n" +
				"            },\n" +
				"            {\n" +
				"                \"ID\": 202106249000104,\n" +
				"                \"width\": 341.02,\n" +
				"                \"height\": 318,\n" +
				"                \"x\": 391.52,\n" +
				"                \"y\": -17.85,\n" +
				"                \"urlString\": \"https://assets.example/templates/e00bcde0950b0d37bbfdc26fa93d5071.png\",\n" +
				"                \"style\": 0,\n" +
				"                \"extendedInfo\": {}\n" +
				"            },\n" +
				"            {\n" +
				"                \"ID\": 202106249000105,\n" +
				"                \"width\": 339,\n" +
				"                \"height\": 423.75,\n" +
				"                \"x\": -25,\n" +
				"                \"y\": 591.13,\n" +
				"                \"urlString\": \"https://assets.example/templates/0d0bb8df1860ff45c4e4e7c4dc8fefd2.png\",\n" +
				"                \"style\": 0,\n" +
				"                \"extendedInfo\": {}\n" +
				"            }\n" +
				"        ],\n" +
				"        \"portraits\": [],\n" +
				"        \"extendedInfo\": {},\n" +
				"        \"templateCategoryIDs\": [33340]\n" +
				"    },\n" +
				"    {\n" +
				"        \"templateID\": 2021060481001,\n" +
				"        \"templateType\": 0,\n" +
				"        \"templateTags\": [\n" +
				"            2048,\n" +
				"            2041,\n" +
				"            2042\n" +
				"        ],\n" +
				"        \"buildNo\": 4701,\n" +
				"        \"buildNoAndroid\": 2135,\n" +
				"        \"platform\": [\n" +
				"            \"ios\",\n" +
				"            \"android\"\n" +
				"        ],\n" +
				"        \"username\": \"creator_05\",\n" +
				"        \"userDescription\": \"\u603b\u662f\u9065\u9065\u65e0\u671f\uff0c\u5374\u6b21\u6b21\u7740\u8ff7\u3002\",\n" +
				"        \"profileURLString\": \"https://assets.example/templates/1d88da7263ffa570a2ba5f2fccc5a947.jpg\",\n" +
				"        \"previewURLString\": \"https://assets.example/templates/3bbd24eba20977907334cdbcd2c7bddc.png\",\n" +
				"        \"filterType\": 0,\n" +
				"        \"size\": {\n" +
				"            \"width\": 750,\n" +
				"            \"height\": 1000\n" +
				"        },\n" +
				"        \"contentRect\": {\n" +
				"            \"width\": 428,\n" +
				"            \"height\": 856,\n" +
				"            \"x\": 161,\n" +
				"            \"y\": 72\n" +
				"        },\n" +
				"        \"borderID\": 202106048100101,\n" +
				"        \"borderPartsInfo\": [{\n" +
				"            \"index\": 0,\n" +
				"            \"width\": 750,\n" +
				"            \"height\": 1000,\n" +
				"            \"x\": 0,\n" +
				"            \"y\": 0,\n" +
				"            \"urlString\": \"https://assets.example/templates/4944ca03ddcad224d431d3ab41a959ec.png\",\n" +
				"            \"extendedInfo\": {}\n" +
				"        }],\n" +
				"        \"stickers\": [],\n" +
				"        \"portraits\": [],\n" +
				"        \"extendedInfo\": {},\n" +
				"        \"templateCategoryIDs\": [\n" +
				"            33334,\n" +
				"            33338\n" +
				"        ]\n" +
				"    },\n" +
				"    {\n" +
				"        \"templateID\": 2021052076001,\n" +
				"        \"templateType\": 0,\n" +
				"        \"templateTags\": [2042],\n" +
				"        \"buildNo\": 4701,\n" +
				"        \"buildNoAndroid\": 2135,\n" +
				"        \"platform\": [\n" +
				"            \"android\",\n" +
				"            \"ios\"\n" +
				"        ],\n" +
				"        \"username\": \"creator_06\",\n" +
				"        \"userDescription\": \"\u4f60\u662f\u6211\u7684\u5b87\u5b99\u9650\u91cf\u7248\u5feb\u4e50\",\n" +
				"        \"profileURLString\": \"https://assets.example/templates/4b2aa7f6426c77e71f6f43cdf5fc4c71.jpg\",\n" +
				"        \"previewURLString\": \"https://assets.example/templates/6878931f5861388af8b5ccfd3fd984aa.png\",\n" +
				"        \"filterType\": 0,\n" +
				"        \"size\": {\n" +
				"            \"width\": 750,\n" +
				"            \"height\": 1000\n" +
				"        },\n" +
				"        \"contentRect\": {\n" +
				"            \"width\": 459,\n" +
				"            \"height\": 760,\n" +
				"            \"x\": 148,\n" +
				"            \"y\": 120\n" +
				"        },\n" +
				"        \"borderID\": 202105207600101,\n" +
				"        \"borderPartsInfo\": [{\n" +
				"            \"index\": -1,\n" +
				"            \"width\": 750,\n" +
				"            \"height\": 1000,\n" +
				"            \"x\": 0,\n" +
				"            \"y\": 0,\n" +
				"            \"urlString\": \"https://assets.example/templates/37e12cb02f130c13149cc05111a37e85.png\",\n" +
				"            \"extendedInfo\": {}\n" +
				"        }],\n" +
				"        \"stickers\": [\n" +
				"            {\n" +
				"                \"ID\": 202105207600102,\n" +
				"                \"width\": 400,\n" +
				"                \"height\": 500,\n" +
				"                \"x\": 425,\n" +
				"                \"y\": 610,\n" +
				"                \"urlString\": \"https://assets.example/templates/541623a3c1f22963270b55f1f1767f98.png\",\n" +
				"                \"style\": 0,\n" +
				"                \"extendedInfo\": {}\n" +
				"            },\n" +
				"            {\n" +
				"                \"ID\": 202105207600103,\n" +
				"                \"width\": 340.8,\n" +
				"                \"height\": 426,\n" +
				"                \"x\": -46,\n" +
				"                \"y\": 32,\n" +
				"                \"urlString\": \"https://assets.example/templates/97ac641191dee459d18a9b18e91f02bf.png\",\n" +
				"                \"style\": 0,\n" +
				"                \"extendedInfo\": {}\n" +
				"            }\n" +
				"        ],\n" +
				"        \"portraits\": [],\n" +
				"        \"extendedInfo\": {},\n" +
				"        \"templateCategoryIDs\": [\n" +
				"            33333,\n" +
				"            33334,\n" +
				"            33335\n" +
				"        ]\n" +
				"    },\n" +
				"    {\n" +
				"        \"templateID\": 2021052678001,\n" +
				"        \"templateType\": 1,\n" +
				"        \"templateTags\": [\n" +
				"            2048,\n" +
				"            1000\n" +
				"        ],\n" +
				"        \"buildNo\": 4701,\n" +
				"        \"buildNoAndroid\": 2135,\n" +
				"        \"platform\": [\n" +
				"            \"android\",\n" +
				"            \"ios\"\n" +
				"        ],\n" +
				"        \"username\": \"creator_07\",\n" +
				"        \"userDescription\": \"\u8bf7\u6210\u4e3a\u66f4\u5389\u5bb3\u7684\u5927\u4eba\u548c\u66f4\u53ef\u7231\u7684\u5c0f\u5b69\u3002\",\n" +
				"        \"profileURLString\": \"https://assets.example/templates/b2d547b65921612a70b52b79879265ee.jpg\",\n" +
				"        \"previewURLString\": \"https://assets.example/templates/d9d34f1a2a88815aa5aba49dca0f3f03.png\",\n" +
				"        \"filterType\": 0,\n" +
				"        \"size\": {\n" +
				"            \"width\": 750,\n" +
				"            \"height\": 1000\n" +
				"        },\n" +
				"        \"contentRect\": {\n" +
				"            \"width\": 750,\n" +
				"            \"height\": 1000,\n" +
				"            \"x\": 0,\n" +
				"            \"y\": 0\n" +
				"        },\n" +
				"        \"borderID\": 202105267800101,\n" +
				"        \"borderPartsInfo\": [{\n" +
				"            \"index\": -1,\n" +
				"            \"width\": 750,\n" +
				"            \"height\": 1000,\n" +
				"            \"x\": 0,\n" +
				"            \"y\": 0,\n" +
				"            \"urlString\": \"https://assets.example/templates/e5ebab2d69ec66483f8ac2d484cbf502.png\",\n" +
				"            \"extendedInfo\": {}\n" +
				"        }],\n" +
				"        \"stickers\": [],\n" +
				"        \"portraits\": [{\n" +
				"            \"width\": 869.4,\n" +
				"            \"height\": 378,\n" +
				"            \"x\": -21,\n" +
				"            \"y\": 360.61,\n" +
				"            \"angle\": 0,\n" +
				"            \"extendedInfo\": {}\n" +
				"        }],\n" +
				"        \"extendedInfo\": {},\n" +
				"        \"templateCategoryIDs\": [\n" +
				"            33335,\n" +
				"            33337\n" +
				"        ]\n" +
				"    },\n" +
				"    {\n" +
				"        \"templateID\": 2021051273001,\n" +
				"        \"templateType\": 1,\n" +
				"        \"templateTags\": [1000],\n" +
				"        \"buildNo\": 4760,\n" +
				"        \"buildNoAndroid\": 2135,\n" +
				"        \"platform\": [\n" +
				"            \"android\",\n" +
				"            \"ios\"\n" +
				"        ],\n" +
				"        \"username\": \"creator_08\",\n" +
				"        \"userDescription\": \"\u6216\u8bb8\uff0c\u8fd9\u5c31\u662f\u5929\u4f7f\u7684\u5fae\u7b11\",\n" +
				"        \"profileURLString\": \"https://assets.example/templates/6b054ec391add7dfc662d3c2faf33be9.jpg\",\n" +
				"        \"previewURLString\": \"https://assets.example/templates/342d2295eb4d3102e9172895273305c5.png\",\n" +
				"        \"filterType\": 0,\n" +
				"        \"size\": {\n" +
				"            \"width\": 750,\n" +
				"            \"height\": 1000\n" +
				"        },\n" +
				"        \"contentRect\": {\n" +
				"            \"width\": 750,\n" +
				"            \"height\": 1000,\n" +
				"            \"x\": 0,\n" +
				"            \"y\": 0\n" +
				"        },\n" +
				"        \"borderID\": 202105127300101,\n" +
				"        \"borderPartsInfo\": [{\n" +
				"            \"index\": -1,\n" +
				"            \"width\": 750,\n" +
				"            \"height\": 1000,\n" +
				"            \"x\": 0,\n" +
				"            \"y\": 0,\n" +
				"            \"urlString\": \"https://assets.example/templates/4a2d51d3e9131439dd9707666603f4e0.png\",\n" +
				"            \"extendedInfo\": {}\n" +
				"        }],\n" +
				"        \"stickers\": [\n" +
				"            {\n" +
				"                \"ID\": 202105127300102,\n" +
				"                \"width\": 337.8,\n" +
				"                \"height\": 315,\n" +
				"                \"x\": 62.99,\n" +
				"                \"y\": 240,\n" +
				"                \"urlString\": \"https://assets.example/templates/0cd27a7eecfdfd49286c5f1f76fde259.png\",\n" +
				"                \"style\": 0,\n" +
				"                \"extendedInfo\": {}\n" +
				"            },\n" +
				"            {\n" +
				"                \"ID\": 202105127300103,\n" +
				"                \"width\": 401.07,\n" +
				"                \"height\": 374,\n" +
				"                \"x\": 347.98,\n" +
				"                \"y\": 397.18,\n" +
				"                \"urlString\": \"https://assets.example/templates/5bec448cf6bbb72f6faa64b3aeea9316.png\",\n" +
				"                \"style\": 0,\n" +
				"                \"extendedInfo\": {}\n" +
				"            }\n" +
				"        ],\n" +
				"        \"portraits\": [{\n" +
				"            \"width\": 522.4,\n" +
				"            \"height\": 653,\n" +
				"            \"x\": 113.8,\n" +
				"            \"y\": 174,\n" +
				"            \"angle\": 0,\n" +
				"            \"extendedInfo\": {}\n" +
				"        }],\n" +
				"        \"extendedInfo\": {},\n" +
				"        \"templateCategoryIDs\": [\n" +
				"            33333,\n" +
				"            33341\n" +
				"        ]\n" +
				"    },\n" +
				"    {\n" +
				"        \"templateID\": 2021051274001,\n" +
				"        \"templateType\": 1,\n" +
				"        \"templateTags\": [\n" +
				"            2048,\n" +
				"            1000\n" +
				"        ],\n" +
				"        \"buildNo\": 4760,\n" +
				"        \"buildNoAndroid\": 2135,\n" +
				"        \"platform\": [\n" +
				"            \"android\",\n" +
				"            \"ios\"\n" +
				"        ],\n" +
				"        \"username\": \"creator_09\",\n" +
				"        \"userDescription\": \"\u505a\u4eba\u5c31\u662f\u8981\u50cf\u5c0f\u997c\u5e72\u4e00\u6837\uff0c\u5e72\u5e72\u8106\u8106\uff0c\u53ef\u751c\u53ef\u54b8\u3002\",\n" +
				"        \"profileURLString\": \"https://assets.example/templates/22f60e8c18d1fc53636a2441f19ec086.jpg\",\n" +
				"        \"previewURLString\": \"https://assets.example/templates/3bbc16b7b63e5627a58af88df4692b98.png\",\n" +
				"        \"filterType\": 0,\n" +
				"        \"size\": {\n" +
				"            \"width\": 750,\n" +
				"            \"height\": 1000\n" +
				"        },\n" +
				"        \"contentRect\": {\n" +
				"            \"width\": 750,\n" +
				"            \"height\": 1000,\n" +
				"            \"x\": 0,\n" +
				"            \"y\": 0\n" +
				"        },\n" +
				"        \"borderID\": 202105127400101,\n" +
				"        \"borderPartsInfo\": [{\n" +
				"            \"index\": -1,\n" +
				"            \"width\": 750,\n" +
				"            \"height\": 1000,\n" +
				"            \"x\": 0,\n" +
				"            \"y\": 0,\n" +
				"            \"urlString\": \"https://assets.example/templates/3a1c245f918f9340113cc285df1c9208.png\",\n" +
				"            \"extendedInfo\": {}\n" +
				"        }],\n" +
				"        \"stickers\": [{\n" +
				"            \"ID\": 202105127400102,\n" +
				"            \"width\": 750,\n" +
				"            \"height\": 1000,\n" +
				"            \"x\": 0,\n" +
				"            \"y\": 0,\n" +
				"            \"urlString\": \"https://assets.example/templates/725e01d1aa79b7f68abf958f7c59ee83.png\",\n" +
				"            \"style\": 0,\n" +
				"            \"extendedInfo\": {}\n" +
				"        }],\n" +
				"        \"portraits\": [{\n" +
				"            \"width\": 635,\n" +
				"            \"height\": 794,\n" +
				"            \"x\": 38,\n" +
				"            \"y\": 206,\n" +
				"            \"angle\": 0,\n" +
				"            \"extendedInfo\": {}\n" +
				"        }],\n" +
				"        \"extendedInfo\": {},\n" +
				"        \"templateCategoryIDs\": [\n" +
				"            33333,\n" +
				"            33341\n" +
				"        ]\n" +
				"    },\n" +
				"    {\n" +
				"        \"templateID\": 2021061587001,\n" +
				"        \"templateType\": 0,\n" +
				"        \"templateTags\": [],\n" +
				"        \"buildNo\": 4701,\n" +
				"        \"buildNoAndroid\": 2135,\n" +
				"        \"platform\": [\n" +
				"            \"android\",\n" +
				"            \"ios\"\n" +
				"        ],\n" +
				"        \"username\": \"creator_10\",\n" +
				"        \"userDescription\": \"\u6df1\u60c5\u65e0\u58f0\uff0c\u7236\u7231\u65e0\u8a00\u3002\",\n" +
				"        \"profileURLString\": \"https://assets.example/templates/9a910c023151316707ba934bcc81b900.jpg\",\n" +
				"        \"previewURLString\": \"https://assets.example/templates/6e1e0820ca3987df5bc951fce240d028.png\",\n" +
				"        \"filterType\": 0,\n" +
				"        \"size\": {\n" +
				"            \"width\": 750,\n" +
				"            \"height\": 1000\n" +
				"        },\n" +
				"        \"contentRect\": {\n" +
				"            \"width\": 576,\n" +
				"            \"height\": 692,\n" +
				"            \"x\": 87,\n" +
				"            \"y\": 116\n" +
				"        },\n" +
				"        \"borderID\": 202106158700101,\n" +
				"        \"borderPartsInfo\": [{\n" +
				"            \"index\": -1,\n" +
				"            \"width\": 750,\n" +
				"            \"height\": 1000,\n" +
				"            \"x\": 0,\n" +
				"            \"y\": 0,\n" +
				"            \"urlString\": \"https://assets.example/templates/f9a021bd7bf85493a68b630e07d534ad.png\",\n" +
				"            \"extendedInfo\": {}\n" +
				"        }],\n" +
				"        \"stickers\": [\n" +
				"            {\n" +
				"                \"ID\": 202106158700102,\n" +
				"                \"width\": 477.5,\n" +
				"                \"height\": 382,\n" +
				"                \"x\": 390.25,\n" +
				"                \"y\": 638,\n" +
				"                \"urlString\": \"https://assets.example/templates/e9454b6f97270910a3bc3f66fe0c4c51.png\",\n" +
				"                \"style\": 0,\n" +
				"                \"extendedInfo\": {}\n" +
				"            },\n" +
				"            {\n" +
				"                \"ID\": 202106158700103,\n" +
				"                \"width\": 500,\n" +
				"                \"height\": 400,\n" +
				"                \"x\": -25,\n" +
				"                \"y\": -93,\n" +
				"                \"urlString\": \"https://assets.example/templates/4dd1db31e9f67039fb24a30de6a9f6a9.png\",\n" +
				"                \"style\": 0,\n" +
				"                \"extendedInfo\": {}\n" +
				"            }\n" +
				"        ],\n" +
				"        \"portraits\": [],\n" +
				"        \"extendedInfo\": {},\n" +
				"        \"templateCategoryIDs\": [33335]\n" +
				"    }\n" +
				"]}";
		// The art is served by the app's server (the "gallery.server" setting, else cloud_server_url).
		json = json.replace("https://assets.example", ServerConfig.getServerAddress() + "/assets");

		// allTemplates is assigned before parseInto fills it. Other callers of loadTemplates
		// cannot see the half-filled list because they wait on the lock, but once this line has
		// run, every later call returns early at the null check.
		allTemplates = new ArrayList<TemplateInfo>();
		// parseInto fills the list it is given; nothing is returned and used.
		TemplateInfo.parseInto(allTemplates, json);
	}

	/**
	 * Applies a complete template list and returns a status code: 0 on success, 1000 when storage
	 * reports too little space, 1002 when the batched write of a diff fails, 1001 when clearing
	 * the database fails, and 1003 when the first write into an empty cache fails. A null list
	 * means reload from the database. Every database write comes before memory membership changes,
	 * so on any non-zero return memTemplates keeps its previous entries and defaultTemplates is
	 * not rebuilt.
	 */
	private synchronized int updateTemplates(List<TemplateInfo> templates) {
		boolean isLocal;
		// The null case is the startup path: the database rows become the input and isLocal marks
		// them as already stored.
		if (templates == null) {
			templates = TemplateDao.getInstance(AppContextHolder.context).getAllTemplates();
			isLocal = true;
		} else {
			isLocal = false;
		}

		if (memTemplates == null) {
			memTemplates = new CopyOnWriteArrayList<TemplateInfo>();
		}
		// Non-empty memory means a diff against the input; empty memory means the input is taken
		// whole in the else branch below.
		if (!memTemplates.isEmpty()) {
			ArrayList<TemplateInfo> addTemplates = new ArrayList<TemplateInfo>();
			ArrayList<TemplateInfo> delTemplates = new ArrayList<TemplateInfo>();
			ArrayList<TemplateInfo> updateTemplates = new ArrayList<TemplateInfo>();

			// A null or empty input against non-empty memory goes to the else branch, which
			// deletes every cached template.
			if (templates != null && !templates.isEmpty()) {
				// Working copy: matched entries are removed from it, so what remains after the
				// loop is exactly the templates that are new. The caller's list is left as it was.
				ArrayList<TemplateInfo> inputTemplates = new ArrayList<TemplateInfo>(templates);
				// Each cached template is looked up by templateId in what remains of the input
				// with a linear scan, so the cost grows with the product of both sizes.
				for (TemplateInfo memTemplate : memTemplates) {
					boolean find = false;
					// findIndex counts the entries passed before a match and stops when the break
					// runs, so it ends as the match's position. For input ids [5, 7, 9] and cached
					// id 7, the loop bumps it once on 5, then breaks, leaving 1.
					int findIndex = 0;
					TemplateInfo findTemplate = null;
					boolean remove = false;
					boolean update = false;
					for (TemplateInfo template : inputTemplates) {
						if (memTemplate.templateId == template.templateId) {
							find = true;
							findTemplate = template;
							break;
						}
						findIndex++;
					}
					if (find) {
						// Removal is by int index, not by object, and drops the matched entry so
						// it is not counted as an add; remove is true whenever a match was found.
						// If the input holds the same id twice, only the first copy is matched and
						// the second stays behind to be treated as new.
						if (inputTemplates.remove(findIndex) != null) {
							remove = true;
						}
						// updateFrom is handed the incoming entry; its boolean result alone
						// decides whether this cached template counts as updated, and it is the
						// cached object that stays in memory and goes to the database.
						update = memTemplate.updateFrom(findTemplate);
						String s = "update=" + update + " remove=" + remove + " templateID=" + findTemplate.templateId;
					}
					// A cached template with no match in the input is scheduled for deletion.
					if (!find) {
						delTemplates.add(memTemplate);
						String s = "template has delete:templateID=" + memTemplate.templateId;
					} else {
						if (update) {
							updateTemplates.add(memTemplate);
							String s = "template has update:templateID=" + memTemplate.templateId;
						}
					}
				}
				// Whatever is left in the working copy had no cached counterpart; these incoming
				// objects themselves, not copies, are written and added to memory.
				if (!inputTemplates.isEmpty()) {
					for (TemplateInfo template : inputTemplates) {
						String s = "add templateID=" + template.templateId;
						addTemplates.add(template);
					}
					String s = "" + "template has add:size=" + addTemplates.size();
				}

				// Database and file work happens only when the diff is non-empty; an identical
				// list goes straight on to the sticker cleanup.
				if (!addTemplates.isEmpty() || !updateTemplates.isEmpty() || !delTemplates.isEmpty()) {
					// Adds and updates travel together as the upsert list while deletes go
					// separately, so one batch call applies the whole diff.
					ArrayList<TemplateInfo> subInfoList = new ArrayList<>();
					subInfoList.addAll(addTemplates);
					subInfoList.addAll(updateTemplates);
					// Space is checked before writing; a 1000 return leaves the database, files
					// and memory membership as they were.
					if (!StorageUtil.hasEnoughSpace(0L)) {
						return 1000;
					}
					// The diff path passes false as the last argument, while the empty-memory path
					// passes true. A failed batch returns 1002 before any files or memory are
					// touched.
					if (!TemplateDao.getInstance(AppContextHolder.context).applyBatch(subInfoList, delTemplates, false)) {
						return 1002;
					}
					// Files for deleted templates are dropped only after the database write has
					// succeeded.
					TemplateFileCache.getInstance().deleteGroups(delTemplates, false);
				}

				// Memory changes only after the storage steps above. Deletes go first, then adds,
				// and each group is resorted and announced separately.
				if (!delTemplates.isEmpty()) {
					for (TemplateInfo recordInfo : delTemplates) {
						String s = "delete mem templateID=" + recordInfo.templateId;
						// The object passed to remove was taken from memTemplates itself, so it
						// matches that entry.
						memTemplates.remove(recordInfo);
					}
					// Resorting keeps memTemplates ordered by index for readers, and the delete
					// event (id 200) is posted after the sort, so subscribers that read the cache
					// see the sorted list.
					sortTemplates(memTemplates);
					postTemplateEvent(200, delTemplates);
				}

				// Added templates are appended, sorted into place by index, and then announced
				// with event id 100.
				if (!addTemplates.isEmpty()) {
					for (TemplateInfo recordInfo : addTemplates) {
						String s = "add mem templateID=" + recordInfo.templateId;
						memTemplates.add(recordInfo);
					}
					sortTemplates(memTemplates);
					postTemplateEvent(100, addTemplates);
				}

				// Updated entries are the same objects already in memory, so this branch only
				// resorts and posts event id 300.
				if (!updateTemplates.isEmpty()) {
					sortTemplates(memTemplates);
					postTemplateEvent(300, updateTemplates);
				}

				// Runs for every non-empty input, changed or not, with the current memory list
				// after all adds and deletes have been applied.
				TemplateFileCache.getInstance().cleanStickerFiles(memTemplates);
			} else {
				// Every cached template becomes a delete. Nothing is upserted, so the upsert list
				// passed is null, and a failed write returns 1001 with memory untouched.
				delTemplates.addAll(memTemplates);
				if (!TemplateDao.getInstance(AppContextHolder.context).applyBatch(null, delTemplates, false)) {
					return 1001;
				}
				TemplateFileCache.getInstance().deleteGroups(delTemplates, false);
				// Memory is cleared only after the database and file removal, and the delete event
				// (id 200) carries the full former list.
				memTemplates.clear();
				postTemplateEvent(200, delTemplates);
			}
		} else {
			// Memory is empty here. An empty input simply leaves it empty and still goes on to
			// rebuild the defaults, which then become an empty list.
			if (templates.isEmpty()) {
				memTemplates.clear();
			} else {
				// Memory is filled after the database write. After a 1000 or 1003 return,
				// memTemplates is still empty.
				// Templates read from TemplateDao are neither written back nor announced.
				if (!isLocal) {
					if (!StorageUtil.hasEnoughSpace(0L)) {
						return 1000;
					}
					if (!TemplateDao.getInstance(AppContextHolder.context).applyBatch(templates, null, true)) {
						return 1003;
					}
				}
				memTemplates.addAll(templates);
				if (!isLocal) {
					// The add event carries a snapshot copy of memory, so later changes to
					// memTemplates do not show in the event's list. This first fill is not sorted,
					// so memory keeps the input's order until a later diff resorts it.
					postTemplateEvent(100, new ArrayList<TemplateInfo>(memTemplates));
				}
			}
		}

		// Defaults are rebuilt from the input list, not from memory, and only when the method
		// reaches this point; every early return keeps the previous defaults.
		if (templates != null) {
			ArrayList<TemplateInfo> defaults = new ArrayList<TemplateInfo>();
			for (int i = 0; i < templates.size(); i++) {
				TemplateInfo recordInfo = templates.get(i);
				// A template is a default only when its tags JSON is the empty string and its
				// templateType is 0; both must hold.
				if (recordInfo.getTagsJson().length() == 0 && recordInfo.templateType == 0) {
					defaults.add(recordInfo);
				}
			}
			defaultTemplates = defaults;
		}
		return 0;
	}

	/**
	 * Wraps the id and list in a TemplateEvent and posts it on the default EventBus. The ids used
	 * in this class are 100 for adds, 200 for deletes and 300 for updates. Subscribers that run on
	 * the posting thread run while updateTemplates still holds the instance lock.
	 */
	private void postTemplateEvent(int eventId, ArrayList<TemplateInfo> templates) {
		TemplateEvent event = new TemplateEvent(eventId, templates);
		EventBus.getDefault().post(event);
		String s = "eventId=" + eventId + " size=" + (templates == null?0:templates.size());
	}

	/**
	 * 增量更新模板配置
	 *
	 * @param templates
	 * @return 反馈错误码
	 */
	public int setTemplates(List<TemplateInfo> templates) {
		// Null and empty lists are both refused with 102 before any state is read, so this entry
		// point never clears the cache and never reaches updateTemplates' 1001 case.
		if (templates == null || templates.isEmpty()) {
			// 模板信息异常
			return 102;
		}
		// Otherwise the result is updateTemplates' code, which here can be 0, 1000, 1002 or 1003.
		return updateTemplates(templates);
	}

	/**
	 * Returns a copy so callers cannot change the shared list; the template objects are not
	 * copied.
	 */
	public ArrayList<TemplateInfo> getDefaultTemplates() {
		return new ArrayList<TemplateInfo>(defaultTemplates);
	}

	/**
	 * Looks in memory first and only then in the built-in set, so a template present in both comes
	 * from memory. Neither step applies the build-number filter, so an id hidden by
	 * getAvailableTemplates is still found here.
	 */
	public TemplateInfo getTemplateById(long templateId) {
		if (memTemplates != null) {
			for (TemplateInfo info : memTemplates) {
				if (info.templateId == templateId) {
					return info;
				}
			}
		}
		// The fallback parses the built-in JSON on first use, which waits on the instance lock;
		// null means the id is in neither list.
		return findLoadedById(templateId);
	}

	/**
	 * buildNo 不大于当前包版本的模板 才可见
	 */
	public synchronized ArrayList<TemplateInfo> getAvailableTemplates() {
		// The method holds the instance lock, so its scan never runs in the middle of
		// updateTemplates.
		int buildNum = AppVersionUtil.getBuildNumber();
		String s = "buildNum=" + buildNum;

		ArrayList<TemplateInfo> recordLists = new ArrayList<TemplateInfo>();
		if (memTemplates != null && !memTemplates.isEmpty()) {
			for (TemplateInfo recordInfo : memTemplates) {
				// A build number of 0 turns the filter off and every cached template is kept.
				// Otherwise, with build 4750, a template with buildNo 4760 is skipped and one with
				// 4701 is kept.
				if (buildNum != 0) {
					if (recordInfo.buildNo > buildNum) {
						continue;
					}
				}
				recordLists.add(recordInfo);
			}
		}

		// When memory is empty or everything was filtered out, the whole built-in set is returned
		// instead, without any build-number check.
		if (recordLists.isEmpty()) {
			return copyAllTemplates();
		}
		return recordLists;
	}

	/**
	 * @param templateType 模板类型
	 * @return
	 */
	public ArrayList<TemplateInfo> getTemplatesByType(int templateType) {
		// Same build filter as getAvailableTemplates, but without the lock; the copy-on-write list
		// keeps the scan consistent.
		int buildNum = AppVersionUtil.getBuildNumber();
		String s = "buildNum=" + buildNum;

		ArrayList<TemplateInfo> recordLists = new ArrayList<TemplateInfo>();
		if (memTemplates != null && !memTemplates.isEmpty()) {
			for (TemplateInfo recordInfo : memTemplates) {
				if (buildNum != 0) {
					if (recordInfo.buildNo > buildNum) {
						continue;
					}
				}
				// The type must match exactly, and the result keeps memory's order.
				if (recordInfo.templateType == templateType) {
					recordLists.add(recordInfo);
				}
			}
		}

		// An empty result falls back to built-in templates of this type, with no build filter. The
		// one-time report below is then skipped and stays pending for a later call that finds
		// cached templates.
		if (recordLists.isEmpty()) {
			return filterLoadedByType(templateType);
		}

		// compareAndSet lets exactly one caller move the flag from true to false, so the current
		// paging config is reported once, with the prefix en1_, even under concurrent calls.
		if (firstAccess.compareAndSet(true, false)) {
			// 只在首次调用时上报
			TemplatePagingState pagingState = (TemplatePagingState) ConfigFileAccessor.getTemplateConfig();
			TemplateConfigParser.reportResult(pagingState, "en1_");
		}

		return recordLists;
	}

	/**
	 * Applies templates from the paging config through updateTemplates directly, doing its own
	 * null and empty checks in place of setTemplates'. The returned status code is discarded.
	 */
	public void syncFromConfig() {
		TemplatePagingState pagingState = (TemplatePagingState) ConfigFileAccessor.getTemplateConfig();
		// Nothing happens when there is no config or isHasMore is false; a page is applied only
		// when it is flagged as having more.
		if (pagingState == null || !pagingState.isHasMore()) {
			return;
		}
		List<TemplateInfo> templates = pagingState.getTemplates();
		if (templates == null || templates.size() == 0) {
			return;
		}
		// The page is treated as the complete list, so cached templates missing from it are
		// deleted from the database and from memory.
		updateTemplates(templates);
	}

	/**
	 * Sorts the given list in place by index, ascending; ties keep their relative order because
	 * Collections.sort is stable. A null list or one with fewer than two entries is left
	 * untouched.
	 */
	public void sortTemplates(List<TemplateInfo> list) {
		String s = "mem size=" + (list == null ? 0 : list.size());
		if (list != null && list.size() > 1) {
			Collections.sort(list, new Comparator<TemplateInfo>() {
				@Override
				public int compare(TemplateInfo recordInfo1, TemplateInfo recordInfo2) {
					// Compares with > and < rather than subtracting, which keeps the sign of the
					// result right for any index values.
					if (recordInfo1.index > recordInfo2.index) {
						return 1;
					} else if (recordInfo1.index < recordInfo2.index) {
						return -1;
					}
					return 0;
				}
			});
		}
	}
}
