/*
 * Serializes each list item to JSON and joins the results with newlines, one object per line.
 * Items whose JSON is empty become null and are dropped by skipNulls, so no blank lines appear.
 */
package com.quavatro.inke.base.track;

import com.google.common.base.Joiner;
import com.quavatro.cyvozo.json.Jsons;
import com.quavatro.inke.base.track.utils.CollectionUtils;
import com.quavatro.cyvozo.base.utils.text.StringUtils;

import java.util.List;

import rx.functions.Func1;

public class JsonStream {
	public static <T> String toStreamJson(List<? extends T> items) {
		return Joiner.on("\n").skipNulls().join(CollectionUtils.map(items, new Func1<T, String>() {
			@Override
			public String call(T t) {
				String json = Jsons.toJson(t);
				if (StringUtils.isEmpty(json)) {
					json = null;
				}
				return json;
			}
		}));
	}
}
