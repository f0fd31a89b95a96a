/*
 * Carries one splice-maker template as a JCE struct: an id, a category, two page-type codes,
 * colours, line sizes, a text template, lists of asset and decoration templates, and a cover
 * image. writeTo emits the twelve fields under tags 0 to 11 in declaration order, and readFrom
 * reads them back under the same tags. Every tag is read as required, so any change to a field's
 * tag or type has to be made in both methods together. Nested structs and lists are decoded
 * through the static cache_ objects, which tell the reader what type to build.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class PGSpliceMakerTemplate extends JceStruct
{
	public String id;
	public int category;
	public ArrayList<PGSpliceMakerAssetTemplate> assetTemplates;
	public int firstPageType;
	public int otherPageType;
	public String themeColor;
	public String backgroundColor;
	public float lineWidth;
	public float linePadding;
	public PGSpliceMakerTextTemplate textTemplate;
	public ArrayList<PGSpliceMakerDecorationTemplate> decorationTemplates;
	public String coverImage;

	/**
	 * Strings start empty and nested struct and list fields start null; readFrom overwrites every
	 * field.
	 */
	public PGSpliceMakerTemplate()
	{
		this.id = "";
		this.category = 0;
		this.assetTemplates = null;
		this.firstPageType = 0;
		this.otherPageType = 0;
		this.themeColor = "";
		this.backgroundColor = "";
		this.lineWidth = 0.0F;
		this.linePadding = 0.0F;
		this.textTemplate = null;
		this.decorationTemplates = null;
		this.coverImage = "";
	}
	public PGSpliceMakerTemplate(String id, int category, ArrayList<PGSpliceMakerAssetTemplate> assetTemplates, int firstPageType, int otherPageType, String themeColor, String backgroundColor, float lineWidth, float linePadding, PGSpliceMakerTextTemplate textTemplate, ArrayList<PGSpliceMakerDecorationTemplate> decorationTemplates, String coverImage)
	{
		this.id = id;
		this.category = category;
		this.assetTemplates = assetTemplates;
		this.firstPageType = firstPageType;
		this.otherPageType = otherPageType;
		this.themeColor = themeColor;
		this.backgroundColor = backgroundColor;
		this.lineWidth = lineWidth;
		this.linePadding = linePadding;
		this.textTemplate = textTemplate;
		this.decorationTemplates = decorationTemplates;
		this.coverImage = coverImage;
	}
	/**
	 * The tag numbers here must match those in readFrom, since the reader finds each field by its
	 * tag rather than by its position.
	 */
	public void writeTo(JceOutputStream $output)
	{
		$output.write(this.id, 0);
		$output.write(this.category, 1);
		$output.write(this.assetTemplates, 2);
		$output.write(this.firstPageType, 3);
		$output.write(this.otherPageType, 4);
		$output.write(this.themeColor, 5);
		$output.write(this.backgroundColor, 6);
		$output.write(this.lineWidth, 7);
		$output.write(this.linePadding, 8);
		$output.write(this.textTemplate, 9);
		$output.write(this.decorationTemplates, 10);
		$output.write(this.coverImage, 11);
	}
	/**
	 * The single default entry is a type prototype that tells the reader what element type the tag
	 * 2 list holds.
	 */
	static ArrayList<PGSpliceMakerAssetTemplate> cache_assetTemplates = new ArrayList<>();
	static 
	{
		PGSpliceMakerAssetTemplate assetTemplate = new PGSpliceMakerAssetTemplate();
		cache_assetTemplates.add(assetTemplate);
	}
	static int cache_firstPageType;
	static int cache_otherPageType;
	static PGSpliceMakerTextTemplate cache_textTemplate;
	static ArrayList<PGSpliceMakerDecorationTemplate> cache_decorationTemplates;
	static 
	{
		cache_firstPageType = 0;
	}
	static 
	{
		cache_otherPageType = 0;
	}
	static 
	{
		cache_textTemplate = new PGSpliceMakerTextTemplate();
	}
	/**
	 * As with the asset list, the one default entry tells the reader how to decode each element of
	 * the tag 10 list.
	 */
	static 
	{
		cache_decorationTemplates = new ArrayList<>();
		PGSpliceMakerDecorationTemplate decorationTemplate = new PGSpliceMakerDecorationTemplate();
		cache_decorationTemplates.add(decorationTemplate);
	}

	/**
	 * Each call passes either the current field value or a cache prototype so the stream knows
	 * which type to decode. The true flag marks every tag from 0 to 11 as required, so the stream
	 * rejects input that lacks any of them instead of filling in a default.
	 */
	public void readFrom(JceInputStream $input)
	{
		this.id = $input.readString(0, true);
		this.category = $input.read(this.category, 1, true);
		// The unchecked cast holds because the prototype list is declared with
		// PGSpliceMakerAssetTemplate elements.
		this.assetTemplates = ((ArrayList<PGSpliceMakerAssetTemplate>) $input.read(cache_assetTemplates, 2, true));
		this.firstPageType = $input.read(this.firstPageType, 3, true);
		this.otherPageType = $input.read(this.otherPageType, 4, true);
		this.themeColor = $input.readString(5, true);
		this.backgroundColor = $input.readString(6, true);
		this.lineWidth = $input.read(this.lineWidth, 7, true);
		this.linePadding = $input.read(this.linePadding, 8, true);
		this.textTemplate = ((PGSpliceMakerTextTemplate) $input.read(cache_textTemplate, 9, true));
		this.decorationTemplates = ((ArrayList<PGSpliceMakerDecorationTemplate>) $input.read(cache_decorationTemplates, 10, true));
		this.coverImage = $input.readString(11, true);
	}
}
