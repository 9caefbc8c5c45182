/*
 * Base for groups with an id, name, rank and enum type, which are read from JSON or created from
 * an id alone. Subclasses supply parseType, which turns the JSON "type" text into their enum, and
 * may override getDefaultType. Equality and hashing cover all four fields and need both objects to
 * have the same runtime class.
 */
package velnedex.corp.sportsbook.core.bean;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.Objects;

import javax.annotation.Nullable;

public abstract class ItemGroup<T extends Enum> {

    protected String mId;
    protected String mName;
    protected int mRank;
    protected T mType;

    /**
     * Reads one JSON object from its START_OBJECT to its END_OBJECT; keys it doesn't know are
     * skipped together with their nested values.
     */
    public ItemGroup( JsonParser jp ) throws IOException
    {
        // Set before parsing so that a missing or null "type" keeps the default. It and parseType
        // run inside the superclass constructor, before any subclass field initializer.
        mType = getDefaultType();

        JsonToken t = jp.nextToken();

        while( t != JsonToken.END_OBJECT && t != null )
        {
            String name = jp.getCurrentName(); jp.nextToken();
            switch( name )
            {
                case "id":
                    mId = jp.getValueAsString();
                    break;
                case "name":
                    mName = jp.getValueAsString();
                    break;
                case "rank":
                    mRank = jp.getValueAsInt();
                    break;
                case "type":

                    final String type = jp.getValueAsString();
                    // A null type string never reaches parseType; for example "type": null leaves
                    // the default.
                    if (null != type)
                        mType = parseType(type);
                    break;
                default:
                    jp.skipChildren();
                    break;
            }
            t = jp.nextToken();
        }
    }

    /**
     * Only the id and default type are set here; the name stays null and the rank 0.
     */
    public ItemGroup( String id )
    {
        mType = getDefaultType();
        mId = id;
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public int getRank() {
        return mRank;
    }

    @Nullable
    public T getType() {
        return mType;
    }

    protected abstract T parseType( String type );

    @Nullable
    protected T getDefaultType() {
       return null;
    }

    @Override
    public int hashCode() {
        return Objects.hash(mId, mName, mRank, mType);
    }

    /**
     * Comparing getClass means two different subclasses are never equal, even when all four fields
     * match; mType is compared by identity, which works for enum constants.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        ItemGroup that = (ItemGroup) obj;
        return mRank == that.mRank
                && Objects.equals(mId, that.mId)
                && Objects.equals(mName, that.mName)
                && mType == that.mType;
    }
}
