/*
 * Turns a file of RNA records into one PseKNC-style feature vector per record, appended as a
 * tab-separated line to an output file. generateByLines reads records three lines at a time and
 * pairs the brackets of each structure. This gives every position an energy: -3 for G-C, -2 for
 * A-U, -1 for G-U and 0 when unpaired. It then counts k-mers whose digits encode both base and
 * pairing type, and adds lambda correlation terms over the energies. The current record is kept in
 * static fields, which generateMatchseq reads, so it depends on generateByLines having run first.
 */
package brivanex;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class GeneratePsekncVector_resort {

    /**
     * These static fields are overwritten for each record, so after generateByLines returns they
     * describe only the last record of the input.
     */
    public static int[] free_Energy;
    public static String rna_Name;
    public static String rna_Seq;
    public static String rna_Pattern;
    public static boolean isMulty = false;

    /**
     * 逐行读取大规模文本
     */
    public static void generateByLines (int k, int lambda, double w, String fileName, String out_Name) throws IOException, InterruptedException {

        //将各种求PseKNC特征向量所需数据生成到相应文件中
        File file = new File(fileName);
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            String tempString = null;
            int line = 1;

            //开始逐行读取数据源文件,每三行为一条序列,再逐对位置 根据结构序列得到相应能量值
            while ((tempString = reader.readLine()) != null) {

                isMulty = false; //标识当前序列在配对过程中是否需要向后调整 back

                //第一行为 序列的 ID
                rna_Name = tempString;

                //第二行为 原始序列
                tempString = reader.readLine();
                rna_Seq = tempString;

                //第三行为 结构序列
                tempString = reader.readLine();
                // Only the text before the first space is kept as structure, so the third line
                // must contain a space; its positions index the sequence directly.
                rna_Pattern = tempString.substring(0,tempString.indexOf(" "));

                int fore = 0;
                int back = 0;
                int i = 0;
                int j = 0;
                int temp = 0;//临时变量

                int len = rna_Seq.length();
                free_Energy = new int[len];

                //将能量值初始化为 0
                for (i=0; i<len; i++) {
                    free_Energy[i] = 0;
                }

                /*
                 * 特点 根据配对情况确定 对应位置的能量值
                 * 特点 同一个碱基的能量值是相同的 只存在不同的碱基对对应的能量值不同
                 * 特点 只有碱基A,C,G,U才有能量值 特殊碱基 . 能量值为 0
                 *
                 * 做法 首先根据结构序列得到某个碱基的对位碱基 然后获悉该碱基对的组成情况 进而确定能量值的情况(负数)
                 * 做法 某个碱基在 free_Energy 数组中用相应负值标识 ,即 能量值
                 */
                //开始计算 一条 RNA 序列的能量,最後得到的 free_Energy[] 一維陣列就是 该 RNA 序列 的能量序列
                String fore_pattern = rna_Pattern.substring(0,rna_Pattern.lastIndexOf("(")+1);
                String back_pattern = rna_Pattern;

                fore = rna_Pattern.lastIndexOf("(");
                back = rna_Pattern.indexOf(")");

                // If the structure has no '(' or no ')', the loop never runs and every energy
                // stays 0.
                while ((fore != -1) && (back != -1)) {

                    fore = fore_pattern.lastIndexOf("(");
                    back = back_pattern.indexOf(")");
                    // Joining the first fore characters of fore_pattern with the rest of
                    // back_pattern keeps positions aligned, so temp is the first '?' past fore: a
                    // closer skipped earlier because it lay left of a later opener.
                    temp = (fore_pattern.substring(0,fore) + back_pattern.substring(fore)).indexOf("?");

                    if (back == -1) {
                        back = (fore_pattern.substring(0,fore) + back_pattern.substring(fore)).indexOf("?");
                    } else {
                        // A skipped closer lying between the opener and the first unused ')' is
                        // nearer, so it becomes the partner instead.
                        if ((temp > fore) && (temp < back) && (temp != -1)) {
                            back = temp;
                        }
                    }

                    // Example "(..)(..)": the last opener is at 4 but the first ')' is at 3, so 3
                    // is marked '?' and 7 is used; later the opener at 0 finds no ')' and takes
                    // the '?' at 3.
                    if (fore >= back) {//当 fore >= back 时 需要向后寻找新的 back

                        // Each pass marks the closer left of fore as '?' and moves on to the next
                        // ')' until one lies right of fore; when none is left, the first '?' past
                        // fore is used.
                        while (fore > back) {
                            isMulty = true;

                            if (back == -1) {
                                int temp_back = (fore_pattern.substring(0,fore) + back_pattern.substring(fore)).indexOf("?");
                                if (temp_back != -1) {
                                    back = temp_back;
                                } else {
                                    break;
                                }
                            } else {
                                back_pattern = back_pattern.substring(0, back) + "?" + back_pattern.substring(back+1);
                                back = back_pattern.indexOf(")");
                                temp = back_pattern.indexOf("?");
                                if ((temp > fore) && (temp < back) && (temp != -1)) {
                                    back = temp;
                                }
                            }

                        }

                    } else {
                        fore_pattern = fore_pattern.substring(0,fore); //将 "(" 去除,目的为下一次去找新的 fore
                        back_pattern = back_pattern.substring(0, back) + "!" + back_pattern.substring(back+1);//将 ")"置换为 ! ,同样目的为下一次去找新的 back 与上面新得到的fore配对
                    }

                    /*
                     * 继续，得到fore配对得到其配对的back，记录配对碱基能量关系存入free_Energy数组中
                     *
                     *  配对上 A->U 对应能量为 -2 配对下 A->U 对应能量为 -2
                     *  配对上 G->C 对应能量为 -3 配对下 G->C 对应能量为 -3
                     *  配对上 G->U 对应能量为 -1 配对下 G->U 对应能量为 -1
                     */
                    if ((rna_Seq.charAt(fore)) == 'A') {
                        if ((rna_Seq.charAt(back)) == 'U') {
                            free_Energy[fore] = -2; //作为 标识 A 在A U 配对 时 对应的能量值
                            free_Energy[back] = -2; //作为 标识 U 在A U 配对 时 对应的能量值
                        } else {
                            System.out.println("A配对异常!!!");
                            // A pair other than A-U, G-C or G-U stops the whole program, so
                            // earlier records keep their output lines and later ones are never
                            // read.
                            System.exit(-1);
                        }

                    } else if ((rna_Seq.charAt(fore)) == 'G') {
                        if ((rna_Seq.charAt(back)) == 'C') {
                            free_Energy[fore] = -3;
                            free_Energy[back] = -3;
                        } else if((rna_Seq.charAt(back)) == 'U') {
                            free_Energy[fore] = -1;
                            free_Energy[back] = -1;
                        } else {
                            System.out.println("G配对异常!!!");
                            System.exit(-1);
                        }

                    } else if ((rna_Seq.charAt(fore)) == 'C') {
                        if ((rna_Seq.charAt(back)) == 'G') {
                            free_Energy[fore] = -3;
                            free_Energy[back] = -3;
                        } else {
                            System.out.println( "第" + (fore + 1) + "位" + "C与" +"第" + (back + 1) + "位"+ rna_Seq.charAt(back) + "配对异常!!!");
                            System.exit(-1);
                        }

                    } else if ((rna_Seq.charAt(fore)) == 'U') {

                        if ((rna_Seq.charAt(back)) == 'A') {
                            free_Energy[fore] = -2;
                            free_Energy[back] = -2;
                        } else if((rna_Seq.charAt(back)) == 'G') {
                            free_Energy[fore] = -1;
                            free_Energy[back] = -1;
                        } else {
                            System.out.println("U配对异常!!!");
                            System.exit(-1);
                        }

                    } else {
                        System.out.println("未知配对!!!");
                        System.exit(-1);
                    }

                    // After the else branch above these two steps change nothing; after the fore
                    // >= back path they consume the opener and the chosen closer.
                    fore_pattern = fore_pattern.substring(0,fore); //将 "(" 去除,目的为下一次去找新的 fore
                    back_pattern = back_pattern.substring(0, back) + "!" + back_pattern.substring(back+1);
                    //将 ")"置换为 ! ,同样目的为下一次去找新的 back 与上面新得到的fore配对

                    if (fore_pattern.lastIndexOf("(") == -1) {
                        break;
                    }

                }

                //下面根据需要融合求PseKNC特征向量
                /*
                 *求解向量维数
                 *每个碱基编码为一位十进制数字,多元组部分维数为 10^k
                 */
                int Nedim = 1;
                // Nedim is 10^k in int arithmetic, e.g. k = 2 gives 100 slots, one per two-digit
                // code; k of 10 or more overflows int.
                for (i=0; i<k; i++) {
                    Nedim*=10;
                }


                //存储各个多元组出现的频率，初始化为0
                double[] fre = new double[Nedim];
                for (i=0; i<Nedim; i++) {
                    fre[i] = 0; //特征向量的前Nedim维
                }

                //i 为 多元组首端的所在位置 思想就是 用k 来滑动窗口
                int loc = 0; //用來計算 此多元組 在 fre 中的位置(每個碱基編碼為一位十進位數字)

                int mici = 1; // 幂次
                // Slides a window of k positions, giving len - k + 1 windows, each turned into a
                // k-digit decimal index with the first base most significant.
                for(i=0;i<(rna_Seq.length()+1-k);i++) {
                    loc = 0;

                    // Example with k = 2: an unpaired A followed by the C of a G-C pair gives 6*10
                    // + 2 = 62, so fre[62] is incremented.
                    for (j=0;j<k;j++) {
                        mici = 1;
                        // mici becomes 10^(k-j-1), the place value of the j-th base in the window.
                        for (temp=0;temp<(k-j-1);temp++) {
                            mici = mici*10;
                        }

                        if (free_Energy[i+j] == -3) {//此时为 C,G配对 code C,G 为2,3
                            if (rna_Seq.charAt(i+j)=='G') {
                                loc = loc + mici*3;
                            } else if(rna_Seq.charAt(i+j)=='C') {
                                loc = loc + mici*2;
                            } else {
                                System.out.println("未知配对！！！" + rna_Seq.charAt(i+j)+free_Energy[i+j]);
                            }

                        } else if(free_Energy[i+j] == -2) {//此时为 A,U配对 code A,U 为0,1
                            if (rna_Seq.charAt(i+j)=='A') {
                                loc = loc + mici*0;
                            } else if(rna_Seq.charAt(i+j)=='U') {
                                loc = loc + mici*1;
                            } else {
                                System.out.println("未知配对！！！"+rna_Seq.charAt(i+j)+free_Energy[i+j]);
                            }

                        } else if(free_Energy[i+j] == -1) {//此时为 G,U配对 code G,U 为4,5
                            if (rna_Seq.charAt(i+j)=='G') {
                                loc = loc + mici*4;
                            } else if(rna_Seq.charAt(i+j)=='U') {
                                loc = loc + mici*5;
                            } else {
                                System.out.println("未知配对！！！"+rna_Seq.charAt(i+j)+free_Energy[i+j]);
                            }
                        }
                        //code A,C,U,G 为6,8,9,7
                        else {
                            // Any character other than A, C, U or G at an unpaired position adds
                            // nothing, so it encodes as digit 0 like a paired A.
                            if (rna_Seq.charAt(i+j)=='A') {
                                loc = loc + mici*6;
                            } else if (rna_Seq.charAt(i+j)=='C') {
                                loc = loc + mici*8;
                            } else if (rna_Seq.charAt(i+j)=='U') {
                                loc = loc + mici*9;
                            } else if(rna_Seq.charAt(i+j)=='G') {
                                loc = loc + mici*7;
                            }
                        }
                    }
                    /*
                     * 根据k个碱基所对应的编码找到相应的特征向量维数
                     */
                    fre[loc]++;
                }

                //各个多元组的总频数
                double sum = 0;
                // sum equals the number of windows; if the sequence is shorter than k, no window
                // is counted, sum stays 0 and every frequency becomes NaN.
                for(i=0;i<Nedim;i++) {
                    sum += fre[i];
                }

                //计算各个多元组的频率
                for(i=0;i<Nedim;i++) {
                    fre[i] /= sum;
                }

                //用阶能量计算的公式计算阶能量
                double[] theta = new double[lambda];
                for (i=0;i<lambda;i++) {
                    theta[i] = 0.0;
                }

                // theta[i] is the mean squared energy difference between positions i+1 apart; e.g.
                // energies -2, 0, -2 give for lag 1 (4 + 4) / 2 = 4. lambda below len keeps every
                // divisor positive.
                for (i=0; i<lambda; i++) {
                    for (j=0;j<(len-1-i);j++) {
                        theta[i] += (free_Energy[j]-free_Energy[j+i+1])*(free_Energy[j]-free_Energy[j+i+1]);
                    }
                    theta[i]=theta[i]/(len-i-1);
                }

                double[] PseKNC_vec = new double[Nedim + lambda];
                for (i=0; i<(Nedim+lambda); i++) {
                    PseKNC_vec[i] = 0.0;
                }

                double divison_term = 0.0;
                for (i=0;i<lambda;i++) {
                    divison_term += theta[i];
                }
                // With w = 0 the correlation part is all zeros and the frequencies are left
                // unscaled.
                divison_term*=w;

                //频率部分与阶能量部分共同除以 (1 + w * sum(theta))
                for (i=0;i<Nedim+lambda;i++) {
                    if (i<Nedim) {
                        // Example: theta sum 4 and w = 0.5 give a divisor of 3, so each frequency
                        // is scaled to a third.
                        PseKNC_vec[i] = fre[i] / (1+divison_term);
                    } else {
                        PseKNC_vec[i] =  w * theta[i- Nedim] / (1+divison_term);
                    }
                }

                String write_File = "";
                // Every value, the last one included, is followed by a tab.
                for (i=0; i<(Nedim+lambda); i++) {
                    write_File += PseKNC_vec[i];
                    write_File += "\t";
                }

                //将每条RNA序列相应PseKNC向量的数据追加写入文件out_Name
                try {
                    // Opened in append mode for each record, so lines from earlier runs stay in
                    // out_Name and each record adds one CRLF-terminated line.
                    OutputStreamWriter write = new OutputStreamWriter(new FileOutputStream(out_Name,true),"UTF-8");
                    BufferedWriter writer = new BufferedWriter(write);
                    writer.write(write_File);
                    writer.write("\r\n");
                    writer.close();
                } catch (Exception e) {
                    System.out.println("写文件操作出错！");
                    // Rethrowing ends generateByLines, so no later record is processed.
                    throw e;
                }

                line++;

            }

            reader.close();

        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e1) {
                }
            }
        }

        // Printed once, after every record has been written.
        System.out.print("(k,lambda,w):\t");
        System.out.print("(");
        System.out.print(k + "");
        System.out.print(",");
        System.out.print(lambda + "");
        System.out.print(",");
        System.out.print(w + "");
        System.out.print(")");
        System.out.println("匹配序列已生成！！！");
        System.out.println("pseKnc特征向量已生成！！！");

    }

    //用于生成一對一配對序列文件
    public static void generateMatchseq(String Name) {

        // Reads the static fields of the last record processed; if generateByLines has not run,
        // rna_Seq is null and the loop below throws a NullPointerException.
        String write_File = rna_Name + "\r\n";
        write_File += rna_Seq;
        write_File += "\r\n";
        write_File += rna_Pattern;
        write_File += "\r\n";

        // Writes each position's partner base from its energy and own base, e.g. a G with -3 gets
        // C, a U with -1 gets G, and an unpaired position gets '.'.
        for (int i=0; i<rna_Seq.length(); i++) {

            if (free_Energy[i] == -3) {
                if (rna_Seq.charAt(i) == 'G') {
                    write_File += "C";
                } else {
                    write_File += "G";
                }
            } else if (free_Energy[i] == -2) {
                if (rna_Seq.charAt(i) == 'A') {
                    write_File += "U";
                } else {
                    write_File += "A";
                }
            } else if (free_Energy[i] == -1) {
                if (rna_Seq.charAt(i) == 'U') {
                    write_File += "G";
                } else {
                    write_File += "U";
                }
            } else {
                write_File += ".";
            }

        }

        try {
            // The path is fixed apart from Name, so repeated calls with the same name append
            // further records to one file.
            OutputStreamWriter write = new OutputStreamWriter(new FileOutputStream("D://data//feature//" + Name + "_matchseqs.txt" , true),"UTF-8");
            BufferedWriter writer = new BufferedWriter(write);
            writer.write(write_File);
            writer.write("\r\n");
            writer.close();
        } catch (Exception e) {
            System.out.println("写文件操作出错！");
            // Write errors are only printed here, whereas generateByLines rethrows them.
            e.printStackTrace();
        }

    }

}
