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

    public static final String DEFAULT_SEQUENCE_NAME = "ry_id_seq";

    private static volatile DataSource dataSource;
    private static volatile String sequenceName = DEFAULT_SEQUENCE_NAME;

    /**
     * @param dataSource the data source holding the sequence, not null
     */
    public void setDataSource(DataSource dataSource) {
        Validate.notNull(dataSource, "dataSource must not be null");
        IdGenerator.dataSource = dataSource;
    }

    /**
     * @param sequenceName name of the sequence, optionally schema-qualified; defaults to
     *            {@value #DEFAULT_SEQUENCE_NAME}
     */
    public void setSequenceName(String sequenceName) {
        Validate.isTrue(sequenceName != null && sequenceName.matches("[A-Za-z_][A-Za-z0-9_.]*"),
                "Invalid sequence name: " + sequenceName);
        IdGenerator.sequenceName = sequenceName;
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
        String sql = "select next value for " + sequenceName;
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
