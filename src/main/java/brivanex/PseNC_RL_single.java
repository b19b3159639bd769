/*
 * Command-line entry point: reads k, lambda, weight, input path and output path from five
 * arguments and runs the feature generation.
 */
package brivanex;

import java.io.IOException;

public class PseNC_RL_single {

    public static void main(String[] args) throws IOException, InterruptedException {

        //当前k 表示将序列分割为k个元素进行计算,即PseKNC
        int k = 1;

        //lambda 为阶能量的阶数
        int lambda = 1;

        //k元组重要性调节参数权重
        double w = 0.0;

        k = Integer.parseInt(args[0]);
        lambda = Integer.parseInt(args[1]);
        w = Double.parseDouble(args[2]);

        // The given weight is divided by ten, so an argument of 5 gives w = 0.5.
        w/=10;

        String fileName = "";
        String out_Name = "";

        fileName = args[3];
        out_Name = args[4];

        //将各种求PseKNC特征向量所需数据生成到相应文件中
        GeneratePsekncVector_resort.generateByLines(k, lambda, w, fileName, out_Name);


    }

}
