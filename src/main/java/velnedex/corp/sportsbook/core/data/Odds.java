/*
 * A price value with its decimal (EU) and fractional (UK) display strings. A null value becomes
 * zero, and any missing string is made by Formatter.formatOdds from the value. Ordering uses only
 * the number, while equality and the hash use the number and both strings.
 */
package velnedex.corp.sportsbook.core.data;

import velnedex.corp.sportsbook.core.Formatter;
import velnedex.corp.sportsbook.core.bean.Selection;

import java.math.BigDecimal;
import java.util.EnumMap;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class Odds implements Comparable<Odds> {
    private final Map<Formatter.OddsType, String> formats;
    public final BigDecimal value;

    public Odds(@Nullable BigDecimal value) {
        this(value, null, null);
    }

    public Odds(@Nullable BigDecimal value, @Nonnull Selection.DisplayOdds odds) {
        this(value, odds.decimal, odds.fractional);
    }

    public Odds(@Nullable BigDecimal value, @Nullable String EU, @Nullable String UK) {
        if (value == null) {
            value = BigDecimal.ZERO;
        }

        Map<Formatter.OddsType, String> m = new EnumMap<>(Formatter.OddsType.class);

        // A string passed in takes precedence over formatting the value, so the two may not match
        // if the caller supplies them.
        m.put(Formatter.OddsType.EU, EU == null ? Formatter.formatOdds(Formatter.OddsType.EU, value) : EU);
        m.put(Formatter.OddsType.UK, UK == null ? Formatter.formatOdds(Formatter.OddsType.UK, value) : UK);

        this.formats = m;
        this.value = value;
    }

    public String format(@Nonnull Formatter.OddsType type) {
        return formats.get(type);
    }

    @Override
    public int compareTo(@Nonnull Odds o) {
        // BigDecimal.compareTo ignores scale, so 2.0 and 2.00 order as equal, whereas equals below
        // uses BigDecimal.equals, which also compares scale.
        return value.compareTo(o.value);
    }

    @Override
    public boolean equals(Object obj) {
        // Object.equals gives the identity shortcut; the field comparison runs only for a
        // different object.
        boolean isEquals = super.equals(obj);

        if (!isEquals) {
            isEquals = obj instanceof Odds;

            if (isEquals) {
                Odds another = (Odds) obj;

                isEquals = formats.equals(another.formats) && value.equals(another.value);
            }
        }
        return isEquals;
    }

    @Override
    public int hashCode() {
        return 31 * formats.hashCode() + value.hashCode();
    }
}
