/*
 * Plain mutable holder for a push task's id, its token and the host:port used to open its
 * connection.
 */
package else_.import_.do_.push.model;

public class PushParams {

    /**
     * 业务ID
     */
    public String taskId;

    /**
     * 业务TOKEN
     */
    public String token;

    /**
     * 连接建立IP:PORT
     */
    public String host;
}
