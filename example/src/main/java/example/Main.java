package example;

import com.alibaba.fastjson.JSONObject;

import kd.bos.stub.Store;

/**
 * The start: does the host's part for one job on one input file and prints the result.
 * Usage: java -jar example/target/example.jar JOB example/data/FILE.json
 */
public class Main {

    /** The jobs of one area: runs the job and answers true, or answers false when the job is not its own. */
    interface Jobs {
        boolean run(String job, JSONObject input) throws Exception;
    }

    private static final Jobs[] AREAS = {new CoreJobs(), new WfJobs(), new FormJobs(), new WebJobs(), new DesignJobs(), new RuleJobs(), new EsJobs()};

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: java -jar example/target/example.jar JOB INPUT.json (see README.md)");
            System.exit(2);
        }
        JSONObject input = Store.load(args[1]);
        for (Jobs area : AREAS) {
            if (area.run(args[0], input)) {
                return;
            }
        }
        System.err.println("unknown job: " + args[0]);
        System.exit(2);
    }
}
