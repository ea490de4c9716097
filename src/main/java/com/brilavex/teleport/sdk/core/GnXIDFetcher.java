package com.brilavex.teleport.sdk.core;

import com.ixdavan.gnsdk.Manager.GnUser;
import com.ixdavan.gnsdk.Metadata.GnExternalID;
import com.ixdavan.gnsdk.MetadataACR.IGnAcrMatch;
import com.ixdavan.gnsdk.MetadataEPG.IGnTvAiring;
import com.ixdavan.gnsdk.MetadataVideo.IGnVideoWork;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Collects the external ids of a recognised match that come from one source: those of its AV
 * work, then those of its airing's TV programme.
 */
public class GnXIDFetcher {

    /**
     * @param user the SDK user the ids are fetched for; the ids come with the match's metadata.
     */
    public GnXIDFetcher(GnUser user) {
    }

    public Iterator<GnExternalID> fetchVideoWorkExternalIDs(IGnAcrMatch match, String source) {
        List<GnExternalID> ids = new ArrayList<>();
        IGnVideoWork work = match.getAvWork();
        if (work != null) {
            addFromSource(work.getExternalIDs(), source, ids);
        }
        IGnTvAiring airing = match.getTvAiring();
        if (airing != null && airing.getTvProgram() != null) {
            addFromSource(airing.getTvProgram().getExternalIDs(), source, ids);
        }
        return ids.iterator();
    }

    private static void addFromSource(Iterator<GnExternalID> all, String source, List<GnExternalID> ids) {
        while (all.hasNext()) {
            GnExternalID id = all.next();
            if (source == null || source.equals(id.getSource())) {
                ids.add(id);
            }
        }
    }
}
