/*
 * Tests for ArticleItem, WeatherItem and AdItem parsing. The JSON is written with unquoted keys
 * and single quotes, which org.json's lenient parser accepts. They check which fields are read and
 * how, which defaults apply to missing fields, which malformed entries make an item null, and how
 * list parsers skip bad entries. ArticleItem.parseItems returns an empty list as soon as an entry
 * is not an object.
 */
package garverio.app.redesign.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ItemParsingTest {

    private static JSONObject json(String s) throws Exception {
        return new JSONObject(s);
    }

    @Test
    public void articleReadsItsFieldsAndToleratesMissingOnes() throws Exception {
        ArticleItem a = (ArticleItem) ArticleItem.parseItem(json("{title:'T', subtitle:'S', date:'1. Mai', time:1500000000, comments:4,"
                + "image:{teaser_medium:'m', teaser_small:'s', large:'l', small:'sm'}, permalink:'p', update:true, live:false,"
                + "category:{name:'Politik', color:'#f7601f', id:5, hideCategory:true, text_color:'#000000'}, link:{type:'article', id:4135}}"));
        assertEquals("T", a.articleTitle);
        assertEquals(1500000000, a.articleDateInt);
        assertEquals(4, a.commentsCount);
        assertEquals("m", a.imageTeaserMedium);
        assertEquals(Color.parseColor("#f7601f"), a.categoryColor);
        // The category text color "#000000" parses to Color.BLACK.
        assertEquals(Color.BLACK, a.categoryTextColor);
        assertEquals(5, a.categoryID);
        // hideCategory true becomes showCategory false.
        assertFalse(a.showCategory);
        // The article id is read from link.id, here 4135.
        assertEquals(4135, a.articleID);
        assertTrue(a.isUpdate);
        // Only the bound is checked, since the rotation value itself is not fixed by the input.
        assertTrue(Math.abs(a.rotation) <= 3);

        // An empty object still parses, with articleType "article", id 0 and showCategory true.
        ArticleItem empty = (ArticleItem) ArticleItem.parseItem(json("{}"));
        assertEquals("article", empty.articleType);
        assertEquals(0, empty.articleID);
        assertTrue(empty.showCategory);

        // An image given as a plain string fills imageSwipeThumb, and an external link supplies
        // both the type and the url.
        ArticleItem swipe = (ArticleItem) ArticleItem.parseItem(json("{image:'card.jpg', link:{type:'external', url:'http://x/'}}"));
        assertEquals("card.jpg", swipe.imageSwipeThumb);
        assertEquals("external", swipe.articleType);
        assertEquals("http://x/", swipe.url);
    }

    @Test
    public void malformedArticlesAreDroppedButBrokenRelatedListsAreNot() throws Exception {
        // Each of these is rejected: an unparsable color, a category without color, an image entry
        // with only a url, and a link without a type.
        assertNull(ArticleItem.parseItem(json("{title:'T', category:{name:'X', color:'nocolor', id:1}}")));
        assertNull(ArticleItem.parseItem(json("{title:'T', category:{name:'X', id:1}}")));
        assertNull(ArticleItem.parseItem(json("{title:'T', images:[{url:'u'}]}")));
        assertNull(ArticleItem.parseItem(json("{title:'T', link:{id:3}}")));

        // The related entry with an empty category is dropped and the ad is kept, giving 2. A
        // related value that is not an array is ignored while the article itself still parses.
        ArticleItem a = (ArticleItem) ArticleItem.parseItem(json("{title:'T', related:[{title:'R'}, {category:{}}, {type:'werbung', adUnitID:'/1/a'}]}"));
        assertEquals(2, a.relatedItems.size());
        assertTrue(a.relatedItems.get(1) instanceof AdItem);
        assertEquals("T", ((ArticleItem) ArticleItem.parseItem(json("{title:'T', related:'none'}"))).articleTitle);

        // With a video present only the first image is kept (1 of 2). Without a video, the same
        // two images both stay.
        ArticleItem video = (ArticleItem) ArticleItem.parseItem(json("{video:{url:'http://v.mp4'}, images:[{caption:'a', ratio:1.5, url:'1'}, {caption:'b', ratio:1, url:'2'}]}"));
        assertTrue(video.hasVideo);
        assertEquals("http://v.mp4", video.videoURL);
        assertEquals(1, video.articleImages.size());
        assertEquals(1.5, video.articleImages.get(0).ratio, 0);
        assertEquals(2, ((ArticleItem) ArticleItem.parseItem(json("{images:[{caption:'a', ratio:1, url:'1'}, {caption:'b', ratio:1, url:'2'}]}"))).articleImages.size());
    }

    @Test
    public void listsSkipBadEntriesKeepAdsAndGiveUpOnNonObjects() throws Exception {
        // Five entries become three: the ad without adUnitID and the entry whose category is a
        // number are dropped.
        List<MainItem> items = ArticleItem.parseItems(new JSONArray("[{title:'A'}, {type:'werbung'}, {type:'werbung', adUnitID:'/1/b'}, {category:5}, {title:'B'}]"));
        assertEquals(3, items.size());
        assertEquals("A", ((ArticleItem) items.get(0)).articleTitle);
        assertEquals("/1/b", ((AdItem) items.get(1)).adUnitID);
        assertEquals("werbung", items.get(1).type);
        assertEquals("B", ((ArticleItem) items.get(2)).articleTitle);
        assertTrue(ArticleItem.parseItems(new JSONArray("[{title:'A'}, 'text']")).isEmpty());

        // The Tuesday entry lacks min and is dropped, so one forecast remains.
        ArrayList<WeatherItem> weather = WeatherItem.parseItems(new JSONArray("[{weekday:'Mo', description:'sonnig', symbolChar:'a', max:'21', min:'9'}, {weekday:'Di', description:'Regen', symbolChar:'b', max:'15'}]"));
        assertEquals(1, weather.size());
        WeatherItem mo = weather.get(0);
        assertEquals("Mo", mo.day);
        assertEquals("21", mo.maxTmp);
        assertEquals("9", mo.minTmp);
        assertNull(WeatherItem.parseItem(json("{}")));
        // A non-object entry yields an empty weather list.
        assertTrue(WeatherItem.parseItems(new JSONArray("[1]")).isEmpty());
    }

    @Test
    public void adsNeedAUnitIdAndFallBackForSizesAndParams() throws Exception {
        // Without an adUnitID there is no ad.
        assertNull(AdItem.parseItem(json("{sizes:[{width:320, height:50}]}")));

        AdItem sized = AdItem.parseItem(json("{adUnitID:'/2273514/x', sizes:[{width:300, height:250}], params:{pos:'top', tags:['a', 'b'], n:3}}"));
        assertEquals("/2273514/x", sized.adUnitID);
        assertEquals(1, sized.sizes.length);
        assertEquals(300, sized.sizes[0].getWidth());
        assertEquals(250, sized.sizes[0].getHeight());
        // A string parameter becomes a one-element list, an array keeps its strings, and a number
        // gives an empty list.
        assertEquals(List.of("top"), sized.params.getStringArrayList("pos"));
        assertEquals(List.of("a", "b"), sized.params.getStringArrayList("tags"));
        assertTrue(sized.params.getStringArrayList("n").isEmpty());

        // A size without a height makes the parser use three fallback sizes, the first 320x100 and
        // the third with height 250. An empty params object, or params given as a string, leaves
        // params null.
        AdItem fallback = AdItem.parseItem(json("{adUnitID:'/1/y', sizes:[{width:320}], params:{}}"));
        assertEquals(3, fallback.sizes.length);
        assertEquals(320, fallback.sizes[0].getWidth());
        assertEquals(100, fallback.sizes[0].getHeight());
        assertEquals(250, fallback.sizes[2].getHeight());
        assertNull(fallback.params);
        assertNull(AdItem.parseItem(json("{adUnitID:'/1/z', params:'bad'}")).params);
    }
}
