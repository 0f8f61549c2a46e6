/*
 * Splits an artifact's long description into segments of at most 1024 characters for storage,
 * keeps a short plain-text copy in the description field, and rebuilds the full text from the
 * segments on load. scatterLongDescription is the write path: it checks the length limit, strips
 * HTML tags and entities to form the short description, and stores segments of the raw text.
 * gatherLongDescription is the read path and joins those segments back. Every method that reads or
 * writes segments needs an AbstractArtifactBase. The only mutable state is maxLength.
 */
package com.hp.systinet.platform.persistence.dao.sdm.artifact.hibernate;

import com.hp.systinet.platform.persistence.l10n.L10nRepositoryPersistence;
import com.hp.systinet.platform.sdm.impl.AbstractArtifactBase;
import com.hp.systinet.repository.exceptions.RepositoryException;
import com.hp.systinet.repository.sdm.ArtifactBase;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Class helps splitting of long description to several parts and loads them.
 */
public final class LongDescriptionHelper {

    private static final int SEGM_SIZE = 1024;
    /**
     * A match is 1 to 924 characters, then up to 99 more ending at the last whitespace in that
     * window, or failing that up to 100 more, so a segment never exceeds 1024 characters. For
     * example, 2000 characters with no whitespace give segments of 1024 and 976. Matches are
     * contiguous because DOTALL lets each match take any character, so joining the segments
     * reproduces the input exactly.
     */
    private static final Pattern segmentPattern =
            Pattern.compile(".{1,"
                    + (SEGM_SIZE - 100)
                    + "}((.{0,99}\\s)|(.{0,100}))", Pattern.DOTALL);
    /**
     * Matches opening, closing and self-closing tags with optional attributes in double-quoted,
     * single-quoted or unquoted form; only the markup is removed and the text between tags is
     * kept.
     */
    private static final Pattern htmlTag = Pattern
            .compile(
                    "</?\\w+((\\s+\\w+(\\s*=\\s*(?:\".*?\"|'.*?'|[^'\">\\s]+))?)+\\s*|\\s*)/?>",
                    Pattern.DOTALL | Pattern.MULTILINE);

    /**
     * Upper bound on the raw description length, markup included, that scatterLongDescription
     * accepts; it is replaceable through setMaxLength.
     */
    private int maxLength = 25000;

    /**
     * Throws IllegalArgumentException for any other implementation, because the segment list
     * accessors exist only on AbstractArtifactBase.
     */
    private AbstractArtifactBase getAbstractArtifactBase(ArtifactBase ab) {
        if (ab instanceof AbstractArtifactBase) {
            return (AbstractArtifactBase) ab;
        } else {
            throw new IllegalArgumentException("ab is not instance of AbstractArtifactBase");
        }
    }

    /**
     * Null input gives null, and an empty string gives an empty list because each match needs at
     * least one character.
     */
    List<String> splitToSegments(String text) {
        if (text == null) return null;
        List<String> segmList = new LinkedList<String>();
        Matcher segmMatcher = segmentPattern.matcher(text);
        while (segmMatcher.find()) {
            segmList.add(segmMatcher.group());
        }
        return segmList;
    }


    /**
     * When the segment list is null or empty, the current description is left untouched.
     */
    void gatherLongDescription(ArtifactBase ab) {
        AbstractArtifactBase abstrAb = getAbstractArtifactBase(ab);
        List<String> segmLst = abstrAb.getSegmentedDescriptionGroup();
        if (segmLst != null && segmLst.size() > 0) {
            abstrAb.setDescription(StringUtils.join(segmLst, ""));
        }
    }

    /**
     * The target gets a new ArrayList rather than the source's list object, so later edits to one
     * list do not show in the other; a null source list is propagated as null.
     */
    void copySegmentedDescription(ArtifactBase source, ArtifactBase target) {
        AbstractArtifactBase abstrSource = getAbstractArtifactBase(source);
        AbstractArtifactBase abstrTarget = getAbstractArtifactBase(target);

        List<String> hbLst = abstrSource.getSegmentedDescriptionGroup();
        if (hbLst != null) {
            List<String> tmpLst = new ArrayList<String>(hbLst);
            abstrTarget.setSegmentedDescriptionGroup(tmpLst);
        } else {
            abstrTarget.setSegmentedDescriptionGroup(null);
        }
    }

    /**
     * Replaces the description with its tag-stripped, entity-unescaped text cut to 1024 characters
     * and returns the original text; segments are not touched. For example, "<b>a &amp; b</b>"
     * becomes "a & b".
     */
    String truncateDescription(ArtifactBase ab) {
        String longDescr = ab.getDescription();
        if (longDescr != null) {
            Matcher htmlTagMatcher = htmlTag.matcher(longDescr);
            String totallyCleanedLongDes = htmlTagMatcher.replaceAll("");
            // Unescaping runs after tag stripping, so escaped markup such as &lt;b&gt; survives as
            // literal text.
            totallyCleanedLongDes = StringEscapeUtils.unescapeHtml(totallyCleanedLongDes);
            if (totallyCleanedLongDes.length() > SEGM_SIZE) {
                ab.setDescription(totallyCleanedLongDes.substring(0,SEGM_SIZE));
            } else {
                ab.setDescription(totallyCleanedLongDes);
            }
        }
        return longDescr;
    }

    String scatterLongDescription(ArtifactBase ab) {
        String longDescr = ab.getDescription();
        AbstractArtifactBase abstrAb = getAbstractArtifactBase(ab);


        if (longDescr != null) {
            // The limit is checked on the raw text before any stripping, and the limit value is
            // passed as the message argument.
            if (longDescr.length() > maxLength) {
                throw new RepositoryException(new L10nRepositoryPersistence("length_of_description_exceeds_limit")
                    .arg(maxLength));
            }

            Matcher htmlTagMatcher = htmlTag.matcher(longDescr);
            String totallyCleanedLongDes = htmlTagMatcher.replaceAll("");
            totallyCleanedLongDes = StringEscapeUtils.unescapeHtml(totallyCleanedLongDes);
            if (totallyCleanedLongDes.length() > SEGM_SIZE) {
                abstrAb.setDescription(totallyCleanedLongDes.substring(0,SEGM_SIZE));
            } else {
                abstrAb.setDescription(totallyCleanedLongDes);
            }

            // Segments come from the original text, not the cleaned one, so gatherLongDescription
            // restores the full markup.
            List<String> segmLst = this.splitToSegments(longDescr);
            abstrAb.setSegmentedDescriptionGroup(segmLst);
        } else {
            // A null description also clears any previously stored segments.
            abstrAb.setSegmentedDescriptionGroup(null);
        }

        return longDescr;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }
}
