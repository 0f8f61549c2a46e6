package com.systinet.utils.rdbms.core;

import com.systinet.utils.rdbms.RdbmsCoreException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.apache.commons.lang.Validate;
import org.springframework.jdbc.CannotGetJdbcConnectionException;
import org.springframework.jdbc.datasource.DataSourceUtils;

/**
 * Draws ids from the database sequence that Hibernate uses for ids too, so that rows inserted by
 * raw SQL get ids that never clash with Hibernate's. The values are read on the connection of the
 * current Spring transaction, if there is one.
 * <p>
 * {@link #nextValue()} is static; a Spring bean of this class configures it through its setters.
 */
public class IdGenerator {

    /** The sequence that Hibernate's id generators use. */
    public static final String SEQUENCE_NAME = "ry_id_seq";

    private static volatile DataSource dataSource;

    /**
     * @param dataSource the data source holding the sequence, not null
     */
    public void setDataSource(DataSource dataSource) {
        Validate.notNull(dataSource, "dataSource must not be null");
        IdGenerator.dataSource = dataSource;
    }

    /**
     * @return the next value of the sequence
     * @throws RdbmsCoreException if no data source is configured or the database fails
     */
    public static long nextValue() throws RdbmsCoreException {
        DataSource ds = dataSource;
        if (ds == null) {
            throw new RdbmsCoreException("IdGenerator has no data source: configure its bean");
        }
        String sql = "select next value for " + SEQUENCE_NAME;
        Connection con = null;
        try {
            con = DataSourceUtils.getConnection(ds);
            try (PreparedStatement ps = con.prepareStatement(sql); ResultSet rs = ps.executeQuery()) {
                if (!rs.next()) {
                    throw new RdbmsCoreException("No value returned by: " + sql);
                }
                return rs.getLong(1);
            }
        } catch (SQLException e) {
            throw new RdbmsCoreException(e);
        } catch (CannotGetJdbcConnectionException e) {
            throw new RdbmsCoreException(e);
        } finally {
            DataSourceUtils.releaseConnection(con, ds);
        }
    }
}
